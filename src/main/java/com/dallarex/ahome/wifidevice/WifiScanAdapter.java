/*
 * Supplies rows of scanned Wi-Fi devices from WifiBean objects to a ListView, showing each
 * device's name. Rows are reused through convertView, with a holder stored in the view's tag so
 * findViewById runs only when a row is first inflated. Entries are appended with addBean, cleared
 * with clearBeans and read with getBean or getItem.
 */
package com.dallarex.ahome.wifidevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.swdevice.wifi.WifiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的Wi-Fi设备ListView Adapter类。
 */
public class WifiScanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<WifiBean> beans = new ArrayList<>();

    public WifiScanAdapter(Activity activity) {
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not stay attached to a bean across
        // clearBeans and refills.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiScanHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params declared on the item's root in XML are not
            // applied; the lint warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.item_wifi_scan, null);
            holder = new WifiScanHolder();
            holder.iconView = convertView.findViewById(R.id.item_image_head);
            holder.nameView = convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder in the tag from its first inflation, so only
            // the name needs updating below.
            holder = (WifiScanHolder) convertView.getTag();
        }
        WifiBean bean = beans.get(position);
        holder.nameView.setText(bean.realmGet$name());
        return convertView;
    }

    private static class WifiScanHolder {
        ImageView iconView;
        TextView nameView;
    }

    public void clearBeans() {
        beans.clear();
        notifyDataSetChanged();
    }

    public WifiBean getBean(int position) {
        return beans.get(position);
    }

    /**
     * Appends without notifying; the ListView shows the new row only after notifyDataSetChanged is
     * called.
     */
    public void addBean(WifiBean bean) {
        beans.add(bean);
    }
}
