/*
 * Shows a RecyclerView list of switches from SwitchModel objects, each with a name and an on or
 * off light image taken from the model's state. A row has two tap targets. The switch area or
 * image reports onSwitchClick, and a timer button reports onSetTimeClick, both with the row's
 * layout position. Entries are added with addSwitch, emptied with clearSwitches and looked up with
 * getSwitch, and updateSwitch asks for one row to be redrawn after its model has changed.
 */
package com.dallarex.ahome.wifidevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.ahome.util.ClickUtils;
import com.dallarex.swdevice.SwitchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi开关列表Adapter类。
 */
public class WifiLightAdapter extends RecyclerView.Adapter<WifiLightAdapter.WifiLightHolder> {

    private List<SwitchModel> switches = new ArrayList<>();
    private LayoutInflater inflater;
    private SwitchItemClickListener listener;

    /**
     * The given list is copied, so later changes to it by the caller do not reach the adapter.
     */
    public WifiLightAdapter(Context context, List<SwitchModel> switches) {
        this.switches.addAll(switches);
        inflater = LayoutInflater.from(context);
    }

    public WifiLightAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WifiLightHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiLightHolder(inflater.inflate(R.layout.item_wifi_light, parent, false));
    }

    @Override
    public void onBindViewHolder(WifiLightHolder holder, int position) {
        SwitchModel switchModel = switches.get(position);
        holder.switchName.setText(switchModel.realmGet$switchName());
        // Both images are set explicitly so a recycled holder never keeps the previous row's light
        // state.
        if (switchModel.realmGet$switchState()) {
            holder.switchImage.setImageResource(R.drawable.ic_light_on);
        } else {
            holder.switchImage.setImageResource(R.drawable.ic_light_off);
        }
    }

    @Override
    public int getItemCount() {
        return switches.size();
    }

    public void setOnItemClickListener(SwitchItemClickListener listener) {
        this.listener = listener;
    }

    class WifiLightHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout switchLayout;
        ImageView switchImage;
        TextView switchName;
        ImageButton setTimeButton;

        WifiLightHolder(View view) {
            super(view);
            switchLayout = view.findViewById(R.id.switchLayout1);
            switchImage = view.findViewById(R.id.img_switch);
            switchName = view.findViewById(R.id.txt_switch);
            setTimeButton = view.findViewById(R.id.img_set_time);
            // Layout and image share one handler, so a tap on either reports the same switch; the
            // listeners are set once per holder.
            switchLayout.setOnClickListener(this);
            switchImage.setOnClickListener(this);
            setTimeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap is dropped while ClickUtils.isFastClick() is true or when no listener is set.
            if (ClickUtils.isFastClick()) return;
            if (listener == null) return;
            if (v == setTimeButton) {
                listener.onSetTimeClick(getLayoutPosition());
            } else if (v == switchLayout || v == switchImage) {
                listener.onSwitchClick(getLayoutPosition());
            }
        }
    }

    /**
     * The model is sent only as a payload and is not stored. Only the two-argument
     * onBindViewHolder is overridden, so the row is rebound from switches.get(position), and that
     * entry must already hold the new state. A null model skips the redraw.
     */
    public void updateSwitch(int position, SwitchModel switchModel) {
        if (switchModel != null) {
            notifyItemChanged(position, switchModel);
        }
    }

    /**
     * Appends without notifying; the row is drawn only after the adapter is notified some other
     * way.
     */
    public void addSwitch(SwitchModel switchModel) {
        switches.add(switchModel);
    }

    public void clearSwitches() {
        switches.clear();
        notifyDataSetChanged();
    }

    public SwitchModel getSwitch(int position) {
        return switches.get(position);
    }

    public interface SwitchItemClickListener {
        void onSwitchClick(int position);

        void onSetTimeClick(int position);
    }
}
