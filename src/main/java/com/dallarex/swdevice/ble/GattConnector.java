/*
 * Connects to a BLE device as a GATT client, choosing the connectGatt overload by Android version.
 */
package com.dallarex.swdevice.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

/**
 * Opens a GATT client to a BLE device.
 */
public class GattConnector {

    /**
     * Passed unchanged to connectGatt.
     */
    private Context context;

    public GattConnector(Context context) {
        this.context = context;
    }

    /**
     * From Android 6 on the LE transport is asked for, so a dual-mode device is not reached over
     * classic Bluetooth. Returns null when the client could not be created.
     */
    public BluetoothGatt connectGatt(BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        // Before Android 6 the transport is left to the system.
        return device.connectGatt(context, autoConnect, callback);
    }
}
