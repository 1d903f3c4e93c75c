/*
 * Shows switches in a RecyclerView, one row per SwitchModel with its name, an on or off light icon
 * and an auto-mode button. The list is copied once in the constructor and the adapter offers no
 * way to replace it. Each row shows the model's fields as they stand when the row is bound. Each
 * holder registers itself as the click listener for four of its views. It turns a tap into
 * onItemClick, onModeToggle or onSetTimeClick on the SwitchClickListener set through
 * setOnItemClickListener.
 */
package com.dallarex.ahome.adapter.device;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.swdevice.SwitchModel;

import java.util.ArrayList;
import java.util.List;

public class SwitchListAdapter extends RecyclerView.Adapter<SwitchListAdapter.SwitchHolder> {
    private SwitchClickListener listener;
    private List<SwitchModel> switches;
    private LayoutInflater inflater;

    public SwitchListAdapter(Context context, List<SwitchModel> switches) {
        // Copies the references into a new list, so adding or removing items in the caller's list
        // later does not change getItemCount.
        this.switches = new ArrayList<>();
        this.switches.addAll(switches);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public SwitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SwitchHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SwitchHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_ble_light, parent, false);
        SwitchHolder holder = new SwitchHolder(itemView);
        return holder;
    }

    public void bindHolder(SwitchHolder holder, int position) {
        SwitchModel model = switches.get(position);
        holder.nameText.setText(model.realmGet$switchName());
        // switchState picks the lit or unlit icon, and switchModel below picks the pressed or
        // normal auto-button background.
        if (model.realmGet$switchState()) {
            holder.switchIcon.setImageResource(R.drawable.ic_light_on);
        } else {
            holder.switchIcon.setImageResource(R.drawable.ic_light_off);
        }
        if (model.realmGet$switchModel()) {
            holder.switchButton.setBackgroundResource(R.drawable.ic_light_auto_press);
        }else{
            holder.switchButton.setBackgroundResource(R.drawable.ic_light_auto_normal);
        }
    }

    @Override
    public int getItemCount() {
        return switches.size();
    }

    public void setOnItemClickListener(SwitchClickListener listener) {
        this.listener = listener;
    }

    public interface SwitchClickListener {
        void onItemClick(int position);

        void onModeToggle(int position);

        void onSetTimeClick(int position);
    }

    class SwitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout switchLayout;
        ImageView switchIcon;
        TextView nameText;
        ImageView switchButton;
        ImageButton setTimeButton;

        SwitchHolder(View view) {
            super(view);
            switchLayout = view.findViewById(R.id.switchLayout1);
            switchIcon = view.findViewById(R.id.img_switch);
            nameText = view.findViewById(R.id.txt_switch);
            switchButton = view.findViewById(R.id.switchButton1);
            setTimeButton = view.findViewById(R.id.img_set_time);

            // The holder itself handles all four clicks and tells them apart in onClick by
            // comparing the clicked view.
            switchLayout.setOnClickListener(this);
            switchIcon.setOnClickListener(this);
            switchButton.setOnClickListener(this);
            setTimeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps that ClickUtils.isFastClick flags are ignored, and with no listener set every
            // tap does nothing.
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (listener != null) {
                if (view == setTimeButton) {
                    // This branch reports getAdapterPosition while the others report
                    // getLayoutPosition; the two differ only while the adapter has changes not yet
                    // laid out.
                    listener.onSetTimeClick(getAdapterPosition());
                } else if (view == switchLayout || view == switchIcon) {
                    // A tap on the row background and a tap on the light icon both count as a tap
                    // on the item.
                    listener.onItemClick(getLayoutPosition());
                } else if (view == switchButton) {
                    listener.onModeToggle(getLayoutPosition());
                }
            }
        }
    }
}
