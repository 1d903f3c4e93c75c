/*
 * Wraps one LE scan hit with its name, MAC address, signal strength and raw advertisement bytes,
 * and works out connectable from the advertisement. Equality and hashing use only the address, so
 * repeated hits for the same device collapse into one entry in a set.
 */
package com.dallarex.swdevice.ble2;

import android.bluetooth.BluetoothDevice;

/**
 * 封装特定数据的设备类
 * BleDevice.java
 */
public class BleDevice {

    /**
     * 设备名
     */
    public String name;

    /**
     * 设备地址（MAC）
     */
    public String address;

    /**
     * 信号强度（附加信息）
     */
    public int rssi;

    /**
     * 是否支持连接
     */
    public boolean connectable;

    /**
     * 广播包数据
     */
    public byte[] scanRecord;

    /**
     * 自定义的BleDevice，实现具体逻辑
     *
     * @param bluetoothDevice 安卓正常返回的设备
     * @param rssi            信号强度（附加信息）
     * @param scanRecord      广播包数据
     */
    public BleDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.name = bluetoothDevice.getName();
        this.address = bluetoothDevice.getAddress();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        // A record that is null or 17 bytes or shorter leaves connectable false; otherwise
        // connectable is true unless byte 5 equals -32.
        if (scanRecord != null && scanRecord.length > 17) {
            connectable = scanRecord[5] != -32;
        }
    }

    /**
     * 判断两个Device是否相等，决定于MAC是否相同
     *
     * @param o 另一个Device
     * @return 如果MACAddress相同则相等
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (getClass() == o.getClass()) {
            final BleDevice other = (BleDevice) o;
            return address.equals(other.address);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

}
