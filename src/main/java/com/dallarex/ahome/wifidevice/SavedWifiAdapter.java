/*
 * Lists saved Wi-Fi devices from WifiBean objects, showing a name, an avatar and an online or
 * offline label per row. The public wifis list is the data source. replaceWifis refills it in
 * place, and removeItem deletes one entry with a single-row animation. Taps and long presses on a
 * row are wired once per holder and passed as positions to a DeviceItemListener, which can look
 * the bean up in wifis.
 */
package com.dallarex.ahome.wifidevice;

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
import com.dallarex.swdevice.wifi.WifiBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 已保存的Wi-Fi设备列表Adapter类。
 */
public class SavedWifiAdapter extends RecyclerView.Adapter<SavedWifiAdapter.SavedWifiHolder> {

    /**
     * Public and only mutated in place, never reassigned, so a reference to it held elsewhere
     * keeps seeing the current contents; direct edits by other code do not trigger any notify
     * call.
     */
    public List<WifiBean> wifis = new ArrayList<>();
    private LayoutInflater inflater;
    private Resources resources;
    private DeviceItemListener listener;

    public SavedWifiAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored, so a stale position such as 3 on a list of 3
        // changes nothing.
        if (position < wifis.size()) {
            wifis.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void replaceWifis(Collection<WifiBean> wifis) {
        // Contents are copied into the existing list, so later changes to the passed collection do
        // not reach the adapter.
        this.wifis.clear();
        this.wifis.addAll(wifis);
        notifyDataSetChanged();
    }

    @Override
    public SavedWifiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SavedWifiHolder holder = new SavedWifiHolder(inflater.inflate(R.layout.item_save, parent, false));
        setItemListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(SavedWifiHolder holder, int position) {
        WifiBean bean = wifis.get(position);
        holder.nameView.setText(bean.realmGet$name());
        // With no portrait, a bundled drawable is shown; otherwise ImageLoader.loadAvatar fills
        // the view. Both branches write the image view, so a recycled holder is not left with the
        // previous row's avatar by this method.
        if (bean.realmGet$headPortrait() == null) {
            holder.headView.setImageResource(R.drawable.ic_socket_head);
        } else {
            ImageLoader.loadAvatar(bean.realmGet$headPortrait(), holder.headView);
        }
        // Both branches set the text so a recycled row's state label is always overwritten.
        if (bean.isConnectState) {
            holder.stateView.setText(resources.getString(R.string.wifi_state_online));
        } else {
            holder.stateView.setText(resources.getString(R.string.wifi_state_offline));
        }
    }

    private void setItemListeners(final SavedWifiHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while ClickUtils.isFastClick() is true; long presses are not
                // filtered this way.
                if (ClickUtils.isFastClick()) return;

                if (listener != null) {
                    listener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(holder.getLayoutPosition());
                    // true consumes the long press so no tap follows it; without a listener the
                    // event is left unhandled.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return wifis.size();
    }

    public void setOnItemClickListener(DeviceItemListener listener) {
        this.listener = listener;
    }

    class SavedWifiHolder extends RecyclerView.ViewHolder {

        CircleImageView headView;
        ImageView signalView;
        TextView nameView;
        TextView stateView;

        SavedWifiHolder(View view) {
            super(view);
            headView = view.findViewById(R.id.img_head_portrait);
            signalView = view.findViewById(R.id.img_signal);
            // The signal icon is hidden once per holder, and no bind step shows it, so it stays
            // hidden for the holder's whole life.
            signalView.setVisibility(View.GONE);
            nameView = view.findViewById(R.id.txt_item_device_name);
            stateView = view.findViewById(R.id.txt_item_state);
        }
    }

    public interface DeviceItemListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
