/*
 * Backs a RecyclerView list of GatewayNode rows, each showing the node's device name and an online
 * or offline label. Callers fill the list with addNode, empty it with clearNodes and drop single
 * entries with removeNodeByMac. getNode maps a position from a click callback back to its node.
 * Row taps and long presses are wired once per holder and forwarded as positions to one
 * OnItemClickListener set through setOnItemClickListener.
 */
package com.dallarex.ahome.gateway;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.beans.GatewayNode;
import com.dallarex.ahome.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi设备已连接的联网设备列表Adapter类。
 */
public class GatewayNodeAdapter extends RecyclerView.Adapter<GatewayNodeAdapter.GatewayNodeHolder> {

    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Backing list read by getItemCount and onBindViewHolder; every position handed to the
     * listener indexes into it.
     */
    private List<GatewayNode> nodes = new ArrayList<>();
    private OnItemClickListener listener;

    public GatewayNodeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }

    /**
     * Appends without any notify call, so the new row is drawn only after the adapter is notified
     * some other way.
     */
    public void addNode(GatewayNode node) {
        nodes.add(node);
    }

    public void clearNodes() {
        nodes.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes at most the first node whose MAC equals mac, and mac must be non-null because equals
     * is called on it. With nodes [A, B, C] and B's MAC, i = 1 is removed and notifyItemRemoved(1)
     * animates just that row.
     */
    public void removeNodeByMac(String mac) {
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            if (mac.equals(nodes.get(i).getGatewayNodeMac())) {
                nodes.remove(i);
                notifyItemRemoved(i);
                // Stopping here matters: size was cached before the loop, and continuing after a
                // removal would shift later indexes and let get(i) run past the shortened list.
                break;
            }
        }
    }

    public GatewayNode getNode(int position) {
        return nodes.get(position);
    }

    @Override
    public GatewayNodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GatewayNodeHolder holder = new GatewayNodeHolder(inflater.inflate(R.layout.item_net_node, parent, false));
        // Listeners are attached once per holder rather than on every bind, and they read the
        // position at click time so a recycled holder reports its current row.
        setItemListeners(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(GatewayNodeHolder holder, int position) {
        GatewayNode node = nodes.get(position);
        holder.nameView.setText(node.getDeviceName());
        // Holders are recycled, so both branches set the text to overwrite whatever state the
        // previous row left behind.
        if (node.isOnline()) {
            holder.stateView.setText(resources.getString(R.string.wifi_state_online));
        } else {
            holder.stateView.setText(resources.getString(R.string.wifi_state_offline));
        }
    }

    private void setItemListeners(final GatewayNodeHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is dropped when ClickUtils.isFastClick() is true; the long press below has
                // no such check.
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
                    // Returning true consumes the long press so no tap is delivered after it; with
                    // no listener, false leaves the event to the view's default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class GatewayNodeHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView stateView;

        GatewayNodeHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.text_device_name);
            stateView = (TextView) view.findViewById(R.id.text_connect_state);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }
}
