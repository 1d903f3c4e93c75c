/*
 * Turns device replies into model objects and builds outgoing command frames, with every method
 * static and no shared state. A text reply, already split into fields, becomes a new WifiBean
 * holding one switch. A binary status or control reply updates the switches of an existing
 * DeviceInfo in place, choosing the update by the frame's first byte, and returns the same object.
 * buildFrame goes the other way: it wraps a command byte and payload with header, length, sequence
 * number, CRC16 and trailer.
 */
package com.dallarex.ahome.util;

import android.content.Context;
import android.content.res.Resources;

import com.dallarex.ahome.R;
import com.dallarex.ahome.database.DeviceStore;
import com.dallarex.jni.MathKit;
import com.dallarex.swdevice.SwitchModel;
import com.dallarex.swdevice.ble2.DeviceInfo;
import com.dallarex.swdevice.wifi.WifiBean;

public class DeviceProtocol {

    /**
     * Field positions in split: 0 is the IP, 1 the port, 4 the MAC, 5 the switch state ("1" means
     * on) and 6 the name; 2 and 3 are not read. Fewer than seven fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
     */
    public static WifiBean buildWifiBean(Context context, String[] split) {
        Resources resources = context.getResources();
        WifiBean wifiBean = new WifiBean();
        wifiBean.ip = split[0];
        wifiBean.port = Integer.valueOf(split[1]);
        wifiBean.realmSet$mac(split[4]);
        wifiBean.isConnectState = true;
        wifiBean.realmSet$name(split[6]);
        SwitchModel switchModel = new SwitchModel();
        switchModel.realmSet$switchState("1".equals(split[5]));
        switchModel.realmSet$switch_id(1);
        // Ten fields also carry hardware and firmware version
        if (split.length == 10) {
            wifiBean.hardware = split[7];
            wifiBean.firmwareVersion = split[8];
            // Only ten-field replies whose hardware is not PC106 get the bind_switch_name label;
            // all other replies leave the switch name unset.
            if (!"PC106".equals(split[7]))
                switchModel.realmSet$switchName(resources.getString(R.string.bind_switch_name));
        }
        wifiBean.realmGet$models().add(switchModel);
        return wifiBean;
    }

    /**
     * Gives a device marked locked and connected, with no switches added here.
     */
    public static DeviceInfo createSwitchDevice(String macAddress, String deviceName) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setLocked(true);
        deviceInfo.setName(deviceName);
        deviceInfo.connected = true;
        deviceInfo.setAddress(macAddress);
        return deviceInfo;
    }

    /**
     * For an 'A' frame, switch j's on state is byte j+2 and its custom-mode flag is byte j+5. With
     * three switches that reads bytes 2–4 and 5–7, which is what the length check of more than 7
     * allows. For ' ' and '#' frames, byte 1 picks the switch: 0 means all of them, otherwise it
     * is a 1-based position. Byte 2 equal to 1 means on. Other first bytes leave the device
     * unchanged.
     */
    public static DeviceInfo parseStatusFrame(DeviceInfo deviceInfo, byte[] receivedBytes) {
        if (receivedBytes[0] == 'A') {
            //获取开关状态
            if (receivedBytes.length > 7) {
                deviceInfo.connected = true;
                for (int j = 0; j < deviceInfo.getSwitches().size(); j++) {
                    ((SwitchModel) deviceInfo.getSwitches().get(j)).realmSet$switchState(receivedBytes[j + 2] == 1);
                    ((SwitchModel) deviceInfo.getSwitches().get(j)).realmSet$switchModel(receivedBytes[j + 5] == 1);
                }
            }
        } else if (receivedBytes[0] == ' ') {
            //开启关闭开关
            byte index = receivedBytes[1];
            if (index == (byte) 0) {
                for (SwitchModel switchModel : deviceInfo.getSwitches()) {
                    switchModel.realmSet$switchState(receivedBytes[2] == 1);
                }
            } else {
                SwitchModel switchModel1 = (SwitchModel) deviceInfo.getSwitches().get(index - 1);
                if (switchModel1 != null)
                    switchModel1.realmSet$switchState(receivedBytes[2] == 1);
            }
        } else if (receivedBytes[0] == '#') {
            //开启关闭自定义模式
            byte index = receivedBytes[1];
            if (index == (byte) 0) {
                for (SwitchModel switchModel : deviceInfo.getSwitches()) {
                    switchModel.realmSet$switchModel(receivedBytes[2] == 1);
                }
            } else {
                SwitchModel switchModel1 = (SwitchModel) deviceInfo.getSwitches().get(index - 1);
                if (switchModel1 != null)
                    switchModel1.realmSet$switchModel(receivedBytes[2] == 1);
            }
        }
        return deviceInfo;
    }

    /**
     * A frame starting with 19 uses the same offsets as an 'A' status frame but needs more than 8
     * bytes. Frames starting with 1 and 2 mirror the ' ' and '#' cases of parseStatusFrame.
     */
    public static DeviceInfo parseControlFrame(DeviceInfo deviceInfo, byte[] receivedBytes) {
        if (receivedBytes[0] == (byte) 19) {
            if (receivedBytes.length > 8) {
                deviceInfo.connected = true;
                for (int index = 0; index < deviceInfo.getSwitches().size(); index++) {
                    ((SwitchModel) deviceInfo.getSwitches().get(index)).realmSet$switchState(receivedBytes[index + 2] == 1);
                    ((SwitchModel) deviceInfo.getSwitches().get(index)).realmSet$switchModel(receivedBytes[index + 5] == 1);
                }
            }
        } else if (receivedBytes[0] == '+') {
            // In a '+' reply, byte 1 must be 1, and every offset is one higher than in a 19 frame:
            // on state at i+3, mode at i+6.
            if (receivedBytes.length <= 9 || receivedBytes[1] != 1) {
                // A short or negative '+' reply drops the device from DeviceStore, but the caller
                // still receives the same object back.
                DeviceStore.removeDevice(deviceInfo);
            } else {
                deviceInfo.connected = true;
                for (int i = 0; i < deviceInfo.getSwitches().size(); i++) {
                    ((SwitchModel) deviceInfo.getSwitches().get(i)).realmSet$switchState(receivedBytes[i + 3] == 1);
                    ((SwitchModel) deviceInfo.getSwitches().get(i)).realmSet$switchModel(receivedBytes[i + 6] == 1);
                }
            }
        } else if (receivedBytes[0] == 1) {
            //开启关闭开关
            byte index = receivedBytes[1];
            if (index == (byte) 0) {
                for (SwitchModel switchModel : deviceInfo.getSwitches()) {
                    switchModel.realmSet$switchState(receivedBytes[2] == 1);
                }
            } else {
                SwitchModel switchModel1 = (SwitchModel) deviceInfo.getSwitches().get(index - 1);
                if (switchModel1 != null)
                    switchModel1.realmSet$switchState(receivedBytes[2] == 1);
            }
        } else if (receivedBytes[0] == 2) {
            //开启关闭自定义模式
            byte index = receivedBytes[1];
            if (index == (byte) 0) {
                for (SwitchModel switchModel : deviceInfo.getSwitches()) {
                    switchModel.realmSet$switchModel(receivedBytes[2] == 1);
                }
            } else {
                SwitchModel switchModel1 = (SwitchModel) deviceInfo.getSwitches().get(index - 1);
                if (switchModel1 != null)
                    switchModel1.realmSet$switchModel(receivedBytes[2] == 1);
            }
        }
        return deviceInfo;
    }

    // Frame: 0x7A 0x7A, total length, command, payload, sequence, CRC16, 0x7B 0x7B
    public static byte[] buildFrame(byte cmdValue, byte[] frame, int fTxSeq) {
        // Total size is payload + 11; a 3-byte payload gives 14 bytes, with payload at 5–7,
        // sequence at 8–9, CRC at 10–11 and trailer at 12–13.
        byte[] sendBuffer = new byte[(5 + 2 + frame.length) + 2 + 2];
        sendBuffer[0] = (byte) 122;
        sendBuffer[1] = (byte) 122;
        // The length and the sequence number are written high byte first. A sequence number above
        // 65535 loses its upper bits in the byte casts.
        sendBuffer[2] = (byte) (sendBuffer.length / 256);
        sendBuffer[3] = (byte) (sendBuffer.length % 256);
        sendBuffer[4] = cmdValue;
        System.arraycopy(frame, 0, sendBuffer, 5, frame.length);
        sendBuffer[5 + frame.length] = (byte) (fTxSeq / 256);
        sendBuffer[(5 + frame.length) + 1] = (byte) (fTxSeq % 256);
        // The CRC covers only the length, command, payload and sequence bytes, not the 0x7A header
        // or 0x7B trailer.
        byte[] fCheckBuffer = new byte[(frame.length + 5)];
        fCheckBuffer[0] = sendBuffer[2];
        fCheckBuffer[1] = sendBuffer[3];
        fCheckBuffer[2] = sendBuffer[4];
        System.arraycopy(frame, 0, fCheckBuffer, 3, frame.length);
        fCheckBuffer[frame.length + 3] = sendBuffer[frame.length + 5];
        fCheckBuffer[frame.length + 4] = sendBuffer[(frame.length + 5) + 1];
        // The CRC16 result is stored high byte first.
        sendBuffer[(frame.length + 5) + 2] = (byte) (MathKit.getCrc16(fCheckBuffer, fCheckBuffer.length) / 256);
        sendBuffer[(frame.length + 5) + 3] = (byte) (MathKit.getCrc16(fCheckBuffer, fCheckBuffer.length) % 256);
        sendBuffer[(frame.length + 5) + 4] = (byte) 123;
        sendBuffer[(frame.length + 5) + 5] = (byte) 123;
        return sendBuffer;
    }
}
