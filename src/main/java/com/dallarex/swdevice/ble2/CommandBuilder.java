package com.dallarex.swdevice.ble2;

import android.text.TextUtils;

import com.dallarex.swdevice.HexUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 指令拼接
 * CommandBuilder.java
 */
public class CommandBuilder {

    /**
     * 绑定设备：密码与手机id
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param password the password typed for the device
     * @param phoneId  the phone's id, 12 hex digits
     * @return 字节数组，如命令为：~茶杯的十六进制码
     */
    public static byte[] buildBindCommand(String version, String password, String phoneId) {
        // Uses the platform default charset, so a non-ASCII name takes more than one byte per
        // character.
        byte[] nameBytes = password.getBytes();
        // phoneId must be a hex string with two digits per byte.
        byte[] iconBytes = HexUtils.hexToBytes(phoneId);
        // 命令头（1） + 名称 + 图标
        byte[] nameAndKeyCommand = new byte[1 + nameBytes.length + iconBytes.length];
        // 命令头
        if (TextUtils.isEmpty(version)) {
            // A null or empty version selects the first header byte; every builder in this class
            // follows the same split.
            nameAndKeyCommand[0] = '2';
        } else {
            nameAndKeyCommand[0] = '*';
        }
        System.arraycopy(nameBytes, 0, nameAndKeyCommand, 1, nameBytes.length);
        System.arraycopy(iconBytes, 0, nameAndKeyCommand, 1 + nameBytes.length, iconBytes.length);
        return nameAndKeyCommand;
    }

    /**
     * 握手：发送手机id
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] buildHandshakeCommand(String version, String hex) {
        // hex must be a hex string; the result is one header byte plus the decoded bytes.
        byte[] hexCommand = HexUtils.hexToBytes(hex);
        byte[] commandBytes = new byte[1 + hexCommand.length];
        if (TextUtils.isEmpty(version)) {
            commandBytes[0] = '@';
        } else {
            commandBytes[0] = '+';
        }
        System.arraycopy(hexCommand, 0, commandBytes, 1, hexCommand.length);
        return commandBytes;
    }

    /**
     * 查询数据
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @return 字节数组，如命令为：Q
     */
    public static byte[] buildQueryCommand(String version) {
        byte[] command = new byte[1];
        if (TextUtils.isEmpty(version)) {
            command[0] = 'Q';
        } else {
            command[0] = ')';
        }
        return command;
    }


    /**
     * 重置设备
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @return 字节数组
     */
    public static byte[] buildResetCommand(String version) {
        byte[] command = new byte[1];
        if (TextUtils.isEmpty(version)) {
            // The header is 0x1F without a password and 0 with one.
            command[0] = 0x1F;
        } else {
            command[0] = 0;
        }
        return command;
    }

    /**
     * “打开开关”指令 open switch
     * 标识为 16
     *
     * @return 指令
     */
    public static byte[] buildSwitchCommand(String version, int index) {
        // 开关 16 就标识了此发送的指令是开关
        if (TextUtils.isEmpty(version)) {
            // index keeps only its low byte, so values above 255 wrap, e.g. 256 becomes 0.
            return new byte[]{0x10, (byte) index};
        }
        // The password form adds a state byte: 0x01 here and 0x00 in buildSwitchOffCommand.
        return new byte[]{0x01, (byte) index, 0x01};
    }


    /**
     * “关闭开关”指令，close switch
     * 标识为 17
     *
     * @return 指令
     */
    public static byte[] buildSwitchOffCommand(String version, int index) {
        if (TextUtils.isEmpty(version)) {
            return new byte[]{0x11, (byte) index};
        }
        return new byte[]{0x01, (byte) index, 0x00};
    }

    /**
     * “打开倒计时开关”指令，count down on
     * 标识为 22
     *
     * @return 指令
     */
    public static byte[] buildTimerCommand(String version, int index) {
        if (TextUtils.isEmpty(version)) {
            return new byte[]{0x16, (byte) index};
        }
        // 0x02 selects the timer; the last byte is 1 to start it and 0 in buildTimerOffCommand.
        return new byte[]{0x02, (byte) index, 0x01};
    }


    /**
     * “关闭倒计时开关”指令，count down off
     * 标识为 23
     *
     * @return 指令
     */
    public static byte[] buildTimerOffCommand(String version, int index) {
        if (TextUtils.isEmpty(version)) {
            return new byte[]{0x17, (byte) index};
        }
        return new byte[]{0x02, (byte) index, 0x00};
    }


    /**
     * 分包修改设备名称
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param name 设备名称
     */
    public static ArrayList<byte[]> buildChunkedNameCommand(String version, String name) {
        ArrayList<byte[]> commandList = new ArrayList<>();
        byte[] nameBytes = name.getBytes();
        // Names of 18 bytes or more are split across two 20-byte packets. For example, 25 bytes
        // give length bytes 18 and 7.
        if (nameBytes.length >= 18) {
            byte[] command1 = new byte[20];
            // 命令头， 特征 value 第一个字节
            if (TextUtils.isEmpty(version)) {
                command1[0] = 0x1A;
            } else {
                command1[0] = 0x04;
            }
            // 特征 value 第二个字节
            command1[1] = 18;
            // Copies exactly 18 name bytes, which is 20 minus the two header bytes.
            System.arraycopy(nameBytes, 0, command1, 2, command1.length - 2);
            commandList.add(command1);
            // The second packet always starts with 0x1B, whatever version is.
            byte[] command2 = new byte[20];
            // 命令头， 特征 value 第一个字节
            command2[0] = 0x1B;
            // 特征 value 第二个字节
            command2[1] = (byte) (nameBytes.length - 18);
            // Bytes after the remainder stay zero. A name over 36 bytes does not fit here and
            // arraycopy throws.
            System.arraycopy(nameBytes, 18, command2, 2, nameBytes.length - 18);
            commandList.add(command2);
        } else {
            // A shorter name fits one packet of exact length, e.g. a 5-byte name gives 7 bytes.
            byte[] commandBytes = new byte[2 + nameBytes.length];
            // 命令头， 特征 value 第一个字节
            if (TextUtils.isEmpty(version)) {
                commandBytes[0] = 0x1B;
            } else {
                commandBytes[0] = 0x05;
            }
            commandBytes[1] = (byte) nameBytes.length;
            System.arraycopy(nameBytes, 0, commandBytes, 2, nameBytes.length);
            commandList.add(commandBytes);
        }
        return commandList;
    }


    /**
     * “删除定时”指令：删除某个开关的一个定时。
     * 指令标识为 21
     *
     * @param switchId 开关id
     * @param slot     schedule slot, 0 to 9
     * @return 指令
     */
    public static byte[] buildDeleteScheduleCommand(String version, int switchId, int slot) {
        byte[] command = new byte[3];
        if (TextUtils.isEmpty(version)) {
            command[0] = 0x15;
        } else {
            command[0] = 0x23;
        }
        // Each value keeps only its low byte, e.g. 300 becomes 44.
        command[1] = (byte) switchId;
        command[2] = (byte) slot;
        return command;
    }


    /**
     * 查询某个开关的定时列表
     * @param version the device's firmware version; empty selects the legacy command
     * @param switchId 开关id
     * @return 字节数组
     */
    public static byte[] buildScheduleQueryCommand(String version, int switchId) {
        byte[] command = new byte[2];
        if (TextUtils.isEmpty(version)) {
            command[0] = 0x19;
        } else {
            command[0] = 0x20;
        }
        // switchId keeps only its low byte.
        command[1] = (byte) switchId;
        return command;
    }


    /**
     * 定时
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param switchId     开关id
     * @param slot      schedule slot, 0 to 9
     * @param onHour    开时间
     * @param onMinute  开时间
     * @param offHour   关时间
     * @param offMinute 关时间
     * @param weekdays  周选值
     * @param mode      1 on only, 2 off only, 3 both
     * @return 字节数组
     */
    public static byte[] buildScheduleCommand(String version, int switchId, int slot,
                                              int onHour, int onMinute, int offHour,
                                              int offMinute, byte weekdays, int mode) {
        // The nine bytes are: header, switch id, slot, the on time, the off time, the weekday
        // mask and the mode. Each value keeps only its low byte.
        byte[] command = new byte[9];
        if (TextUtils.isEmpty(version)) {
            command[0] = 0x14;
        } else {
            command[0] = 0x22;
        }
        command[1] = (byte) switchId;
        command[2] = (byte) slot;
        command[3] = (byte) onHour;
        command[4] = (byte) onMinute;
        command[5] = (byte) offHour;
        command[6] = (byte) offMinute;
        command[7] = weekdays;
        command[8] = (byte) mode;
        return command;
    }


    /**
     * 解除本手机的绑定
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param str 发送内容
     * @return 字节数组
     */
    public static byte[] buildUnbindCommand(String version, String str) {
        // str must be a hex string with two digits per byte.
        byte[] strCommand = HexUtils.hexToBytes(str);
        byte[] commandBytes = new byte[1 + strCommand.length];
        if (TextUtils.isEmpty(version)) {
            commandBytes[0] = 'J';
        } else {
            commandBytes[0] = ',';
        }
        System.arraycopy(strCommand, 0, commandBytes, 1, strCommand.length);
        return commandBytes;
    }


    /**
     * 清除设备的所有绑定
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @return 字节数组
     */
    public static byte[] buildClearBindingsCommand(String version) {
        byte[] command = new byte[1];
        if (TextUtils.isEmpty(version)) {
            command[0] = 'L';
        } else {
            command[0] = '-';
        }
        return command;
    }


    /**
     * 修改设备密码
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param str 发送内容
     * @return 字节数组
     */
    public static byte[] buildPasswordCommand(String version, String str) {
        byte[] command;
        // Each char is cut to its low byte rather than encoded, so only characters up to 0xFF keep
        // their value.
        char[] strChar = str.toCharArray();
        command = new byte[2 + strChar.length];
        if (TextUtils.isEmpty(version)) {
            command[0] = 'F';
        } else {
            command[0] = 0x0C;
        }
        // The second byte is 0x06 in both header variants.
        command[1] = 0x06;
        for (int i = 0; i < strChar.length; i++) {
            command[2 + i] = (byte) strChar[i];
        }
        return command;
    }


    /**
     * 手动间隔主动通知给APP
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @return 字节数组
     */
    public static byte[] buildStatusCommand(String version) {
        byte[] command = new byte[2];
        if (TextUtils.isEmpty(version)) {
            // Without a password the second byte stays 0.
            command[0] = 0x0F;
        } else {
            command[0] = 0x06;
            command[1] = 0x03;
        }
        return command;
    }


    /**
     * 定时功能的开关
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param status boolean
     * @return 字节数组
     */
    public static byte[] buildTimingSwitchCommand(String version, boolean status) {
        byte[] command = new byte[2];
        if (TextUtils.isEmpty(version)) {
            command[0] = 0x1D;
        } else {
            command[0] = '%';
        }
        // status maps to 1 or 0 in the second byte.
        if (status) {
            command[1] = 0x01;
        } else {
            command[1] = 0;
        }
        return command;
    }


    /**
     * 连接计时功能的开关
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param status boolean
     * @return 字节数组
     */
    public static byte[] buildConnectedTimeSwitchCommand(String version, boolean status) {
        byte[] command = new byte[2];
        if (TextUtils.isEmpty(version)) {
            command[0] = 0x1E;
        } else {
            command[0] = 0x06;
        }
        if (status) {
            command[1] = 0x01;
        } else {
            command[1] = 0;
        }
        return command;
    }


    /**
     * 设备同步时间
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @return 字节数组
     */
    public static byte[] buildTimeSyncCommand(String version) {
        Calendar calendar = Calendar.getInstance();
        // The time fields are read in GMT+8, not in the phone's default zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 周几
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1. This shifts the week to Monday 1 through Sunday 7, e.g.
        // Sunday 1 becomes 7 and Monday 2 becomes 1.
        week = (week == 1) ? 7 : week - 1;
        if (TextUtils.isEmpty(version)) {
            return new byte[]{0x18, (byte) week, (byte) hour, (byte) minute};
        } else {
            // The password form puts three zero bytes before week, hour and minute.
            return new byte[]{0x03, 0, 0, 0, (byte) week, (byte) hour, (byte) minute};
        }
    }


    /**
     * 升级数据的校验和
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param counter counter
     * @return 字节数组
     */
    public static byte[] buildChecksumCommand(String version, long counter) {
        byte[] command = new byte[5];
        if (TextUtils.isEmpty(version)) {
            command[0] = '`';
        } else {
            command[0] = '@';
        }
        // Writes the low 32 bits of counter big-endian and drops higher bits, e.g. 0x01020304
        // gives 01 02 03 04.
        command[1] = (byte) (counter >> 24);
        command[2] = (byte) (counter >> 16);
        command[3] = (byte) (counter >> 8);
        command[4] = (byte) (counter);
        return command;
    }


    /**
     * 结束标志
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @return byte[]
     */
    public static byte[] buildEndCommand(String version) {
        byte[] command;
        if (TextUtils.isEmpty(version)) {
            command = new byte[]{'b'};
        } else {
            command = new byte[]{'B'};
        }
        return command;
    }

    /**
     * 分段数据
     *
     * @param version the device's firmware version; empty selects the legacy command
     * @param buf 字节数组
     * @return byte[]
     */
    public static ArrayList<byte[]> buildDataChunksCommand(String version, byte[] buf) {
        int value;
        // Chunk count is the ceiling of length/16, e.g. 33 bytes give 3 chunks. An empty buf gives
        // an empty list.
        if (buf.length % 16 == 0) {
            value = buf.length / 16;
        } else {
            value = buf.length / 16 + 1;
        }
        ArrayList<byte[]> commandList = new ArrayList<>();
        for (int i = 0; i < value; i++) {
            byte[] command = new byte[20];
            if (TextUtils.isEmpty(version)) {
                command[0] = 'a';
            } else {
                command[0] = 'A';
            }
            // The chunk index is sent high byte then low byte, so indexes 0..65535 stay distinct.
            command[1] = (byte) (i / 256);
            command[2] = (byte) (i % 256);
            if (i == (value - 1)) {
                // The last chunk carries the remainder, e.g. 33 bytes leave 1. Every packet is 20
                // bytes, zero-padded after the data.
                command[3] = (byte) (buf.length - i * 16);
            } else {
                command[3] = 0x10;
            }
            // command[3] is also the copy length, always between 1 and 16.
            System.arraycopy(buf, i * 16, command, 4, command[3]);
            commandList.add(command);

        }
        return commandList;
    }

}
