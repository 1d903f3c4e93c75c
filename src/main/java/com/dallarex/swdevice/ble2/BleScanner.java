/*
 * Runs legacy Bluetooth LE scans on the adapter from the system BluetoothManager and passes every
 * result to the current ScanCallback. One LeScanCallback object, created with the scanner, goes to
 * both startLeScan and stopLeScan, because stopping must receive the same object that started the
 * scan.
 */
package com.dallarex.swdevice.ble2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * 托管扫描行为的类
 * BleScanner.java
 */
public class BleScanner {

    private BluetoothAdapter adapter;

    private ScanCallback scanCallback;

    private Context context;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // With no callback set, results are dropped; the callback can be set or replaced while
            // a scan is running.
            if (scanCallback != null) {
                scanCallback.onScanResult(device, rssi, scanRecord);
            }
        }
    };

    public BleScanner(Context context) {
        this.context = context;
        initAdapter();
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    private void initAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
    }

    /**
     * 开始扫描
     *
     * @return 执行结果
     */
    public boolean startScan() {
        return adapter.startLeScan(leScanCallback);
    }

    /**
     * 终止扫描
     */
    public void stopScan() {
        adapter.stopLeScan(leScanCallback);
    }

}
