/*
 * Shows known devices in a RecyclerView, one card per DeviceInfo with its address, a portrait and
 * either a connected label or a signal-strength icon. The adapter owns the devices list.
 * setDevices refills it and clearDevices empties it, and both redraw every row, while removeDevice
 * animates a single removal. Click and long-click handlers are attached once per holder when it is
 * created. They forward the holder's current position to the DeviceClickListener set by
 * setOnItemClickListener.
 */
package com.dallarex.ahome.adapter.device;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.ahome.util.ImageLoader;
import com.dallarex.swdevice.ble2.DeviceInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceHolder> {
    private DeviceClickListener listener;
    private LayoutInflater inflater;
    /**
     * Public, so callers can read the device behind a clicked position; editing it directly skips
     * the notify calls the methods below make.
     */
    public List<DeviceInfo> devices = new ArrayList<>();
    private Resources resources;

    public DeviceListAdapter(Context context) {
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Position must be inside the list, since ArrayList.remove throws otherwise; only that row is
     * animated out, and later rows shift up by one.
     */
    public void removeDevice(int position) {
        devices.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies the collection's elements into the adapter's own list, so later changes to the
     * argument do not reach the view until setDevices is called again.
     */
    public void setDevices(Collection<DeviceInfo> collection) {
        devices.clear();
        devices.addAll(collection);
        notifyDataSetChanged();
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    public DeviceHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_save, parent, false);
        DeviceHolder holder = new DeviceHolder(itemView);
        // Listeners are bound here rather than in bindHolder, so each recycled holder gets them
        // only once; they look up the position when clicked.
        attachListeners(holder);
        return holder;
    }

    public void bindHolder(DeviceHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        // The name line shows the device address.
        holder.nameText.setText(device.getAddress());
        // A null remark falls back to the default socket picture; any other value is handed to
        // ImageLoader.loadAvatar.
        if (device.getRemark()==null){
            holder.portraitImage.setImageResource(R.drawable.ic_socket_head);
        }else{
            ImageLoader.loadAvatar(device.getRemark(), holder.portraitImage);
        }

        // A connected device shows the connected label and hides the signal icon; the icon is
        // shown again on rebind once the device is disconnected.
        if (device.connected) {
            holder.stateText.setText(resources.getString(R.string.txt_connect_statue_sure));
            holder.signalImage.setVisibility(View.GONE);
        } else {
            holder.stateText.setText(resources.getString(R.string.txt_disconnect_statue));
            holder.signalImage.setVisibility(View.VISIBLE);
            // signal icon chosen by RSSI range
            int rssi = device.type;
            if (rssi <= -110) {
                holder.signalImage.setImageResource(R.drawable.ic_signal0);
            } else if (rssi <= -90 && rssi > -110) {
                holder.signalImage.setImageResource(R.drawable.ic_signal1);
            } else if (rssi <= -75 && rssi > -90) {
                holder.signalImage.setImageResource(R.drawable.ic_signal2);
            } else if (rssi <= -60 && rssi > -75) {
                holder.signalImage.setImageResource(R.drawable.ic_signal3);
            } else if (rssi > -60) {
                holder.signalImage.setImageResource(R.drawable.ic_signal4);
            }
        }
    }

    private void attachListeners(final DeviceHolder holder){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils.isFastClick flags are dropped before they reach the
                // listener.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (listener != null) {
                    // getLayoutPosition gives the row's position as drawn at the time of the tap,
                    // not when it was bound.
                    listener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press counts as handled only when a listener exists; otherwise
                // returning false leaves it unhandled.
                if (listener != null) {
                    listener.onItemLongClick(holder.getLayoutPosition());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public void setOnItemClickListener(DeviceClickListener listener) {
        this.listener = listener;
    }

    public interface DeviceClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    class DeviceHolder extends RecyclerView.ViewHolder {
        CircleImageView portraitImage;
        ImageView signalImage;
        TextView nameText;
        TextView stateText;

        DeviceHolder(View view) {
            super(view);
            portraitImage=view.findViewById(R.id.img_head_portrait);
            signalImage = view.findViewById(R.id.img_signal);
            nameText = view.findViewById(R.id.txt_item_device_name);
            stateText= view.findViewById(R.id.txt_item_state);
        }
    }

}
