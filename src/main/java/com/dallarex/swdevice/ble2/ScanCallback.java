/*
 * Receives each raw LE scan hit that BleScanner passes on: the device, its signal strength and its
 * advertisement bytes.
 */
package com.dallarex.swdevice.ble2;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索蓝牙设备回调接口
 * ScanCallback.java
 */
public interface ScanCallback {

    void onScanResult(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

}
