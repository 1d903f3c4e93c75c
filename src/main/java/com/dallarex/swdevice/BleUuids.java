/*
 * Holds the fixed Bluetooth LE UUIDs the device code looks up: one descriptor, two services, and
 * the write and notify characteristics.
 */
package com.dallarex.swdevice;

import java.util.UUID;

/**
 * 设备的UUID
 * BleUuids.java
 */
public class BleUuids {

    public static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // 服务UUID
    public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public static final UUID altServiceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    // 特征UUID
    public static final UUID writeCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Pairs with writeCharUuid under the same service.
     */
    public static final UUID notifyCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

}
