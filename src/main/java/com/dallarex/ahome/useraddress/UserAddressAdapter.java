/*
 * Shows a RecyclerView list of UserAddressBean rows with a name and a detailed address, in one of
 * two modes chosen at construction. In normal mode, each row's edit and delete labels report its
 * position to an OnAddressClickListener. In select mode those labels are hidden, and a tap on the
 * whole row reports the position instead. The list is replaced wholesale by setAddresses, shrunk
 * by removeAddress, and read back by getAddress for a position received in a callback.
 */
package com.dallarex.ahome.useraddress;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.beans.UserAddressBean;
import com.dallarex.ahome.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收货地址列表Adapter类。
 */
public class UserAddressAdapter extends RecyclerView.Adapter<UserAddressAdapter.UserAddressHolder> {

    private LayoutInflater inflater;
    /**
     * Replaced by reference in setAddresses, so after that call it is the caller's own list and
     * removeAddress changes that list too.
     */
    private List<UserAddressBean> addresses = new ArrayList<>();
    private OnAddressClickListener listener;
    private boolean selectMode;

    /**
     * selectMode is fixed for the adapter's life. When true, row taps go to onItemClick and the
     * edit and delete labels are hidden.
     */
    public UserAddressAdapter(Context context, boolean selectMode) {
        inflater = LayoutInflater.from(context);
        this.selectMode = selectMode;
    }

    @Override
    public UserAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final UserAddressHolder holder = new UserAddressHolder(inflater.inflate(R.layout.item_user_address, parent, false));
        // Without selectMode the rows get no click listener, so onItemClick is never called.
        if (selectMode) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Unlike the edit and delete handlers, this path has no fast-click check
                        // and uses getLayoutPosition.
                        listener.onItemClick(holder.getLayoutPosition());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UserAddressHolder holder, int position) {
        UserAddressBean address = addresses.get(position);
        holder.nameView.setText(address.getName());
        holder.detailView.setText(address.getDetailed_address());
        // Views are only ever hidden and never shown again. This works because selectMode cannot
        // change after construction, so recycled rows always agree.
        if (selectMode) {
            holder.editView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void setOnItemClickListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

    /**
     * position must lie in 0..size-1 or List.remove throws. Only that row is animated out, and
     * later rows shift up by one.
     */
    public void removeAddress(int position) {
        addresses.remove(position);
        notifyItemRemoved(position);
    }

    public void setAddresses(List<UserAddressBean> addresses) {
        this.addresses = addresses;
        // A full refresh is used because the new list may differ from the old one in any row.
        notifyDataSetChanged();
    }

    public UserAddressBean getAddress(int position) {
        return addresses.get(position);
    }

    class UserAddressHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;

        TextView detailView;

        TextView deleteView;

        TextView editView;

        UserAddressHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.text_address_name);
            detailView = view.findViewById(R.id.text_detailed_address);
            deleteView = view.findViewById(R.id.text_delete);
            editView = view.findViewById(R.id.text_edit);
            // Edit and delete listeners are set on every holder, even in select mode, where the
            // views are GONE and cannot receive taps.
            deleteView.setOnClickListener(this);
            editView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) return;

            if (listener != null) {
                // The tapped view is matched by identity against this holder's own fields to
                // choose the callback. getAdapterPosition gives the row's position in the
                // adapter's data, which can be RecyclerView.NO_POSITION while an update is
                // pending.
                if (v == editView) {
                    listener.onEditClick(getAdapterPosition());
                } else if (v == deleteView) {
                    listener.onDeleteClick(getAdapterPosition());
                }
            }
        }
    }

    public interface OnAddressClickListener {

        void onEditClick(int position);

        void onDeleteClick(int position);

        void onItemClick(int position);
    }
}
