/*
 * Lists Bluetooth scan results for a list view, one row per BleDevice with its name, a head icon
 * and a signal-strength icon. addResult keeps the list free of equal entries and re-sorts it by
 * descending RSSI after each insertion, so the strongest device sits at position 0. getView reuses
 * rows through a tag holder and maps the RSSI to one of five icons.
 */
package com.dallarex.ahome.adapter.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.ahome.R;
import com.dallarex.swdevice.ble2.BleDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanAdapter extends BaseAdapter {
    private List<BleDevice> scanResults;
    private LayoutInflater inflater;
    private Comparator<BleDevice> comparator;

    public ScanAdapter(Activity activity) {
        this.scanResults = new ArrayList<>();
        this.inflater = activity.getLayoutInflater();
        // The comparator receives this adapter, but compare uses only the two devices' RSSI
        // values.
        this.comparator = new SignalComparator(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanHolder scanHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_scan, null);
            scanHolder = new ScanHolder();
            scanHolder.headImage = convertView.findViewById(R.id.item_imagehead);
            scanHolder.signalImage = convertView.findViewById(R.id.item_single);
            scanHolder.nameText = convertView.findViewById(R.id.item_txt);
            convertView.setTag(scanHolder);
        } else {
            scanHolder = (ScanHolder) convertView.getTag();
        }
        BleDevice scanResult = scanResults.get(position);
        scanHolder.nameText.setText(scanResult.name);
        int rssi = scanResult.rssi;
        // Both branches set the same picture, so connectable does not change the head icon.
        if (scanResult.connectable){
            scanHolder.headImage.setImageResource(R.drawable.ic_socket_head);
        }else{
            scanHolder.headImage.setImageResource(R.drawable.ic_socket_head);
        }
        // signal icon chosen by RSSI range
        if (rssi <= -110) {
            scanHolder.signalImage.setImageResource(R.drawable.ic_signal0);
        } else if (rssi <= -90 && rssi > -110) {
            scanHolder.signalImage.setImageResource(R.drawable.ic_signal1);
        } else if (rssi <= -75 && rssi > -90) {
            scanHolder.signalImage.setImageResource(R.drawable.ic_signal2);
        } else if (rssi <= -60 && rssi > -75) {
            scanHolder.signalImage.setImageResource(R.drawable.ic_signal3);
        } else if (rssi > -60) {
            scanHolder.signalImage.setImageResource(R.drawable.ic_signal4);
        }

        return convertView;
    }

    public void clearResults() {
        // Empties the list and redraws at once, so no rows show until new results arrive.
        scanResults.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scanResults == null ? 0 : scanResults.size();
    }

    public BleDevice getResult(int position) {
        return scanResults.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getResult(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addResult(BleDevice scanResult) {
        // Duplicates are judged by BleDevice.equals, and a repeated result is dropped.
        if (!scanResults.contains(scanResult)) {
            scanResults.add(scanResult);
            // The whole list is re-sorted for every new device; addResult does not call
            // notifyDataSetChanged, so the caller must notify for the new entry and order to
            // appear.
            Collections.sort(scanResults, comparator);
        }
    }


    private static class ScanHolder {
        ImageView headImage;
        ImageView signalImage;
        TextView nameText;
    }

    // orders results by descending signal strength
    private static class SignalComparator implements Comparator<BleDevice> {
        private final WeakReference<ScanAdapter> outerRef;
        ScanAdapter adapter;

        SignalComparator(ScanAdapter adapter) {
            this.outerRef = new WeakReference<>(adapter);
            this.adapter = this.outerRef.get();
        }

        @Override
        public int compare(BleDevice scan1, BleDevice scan2) {
            return compareBySignal(scan1, scan2);
        }

        public int compareBySignal(BleDevice scan1, BleDevice scan2) {
            // Subtracting the first RSSI from the second puts stronger signals first: for -50 and
            // -80 it returns -30, so -50 sorts ahead.
            return scan2.rssi - scan1.rssi;
        }
    }

}
