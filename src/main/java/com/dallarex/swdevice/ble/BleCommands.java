package com.dallarex.swdevice.ble;

public class BleCommands {
    public static byte[] searchSonBle(String gatewayMac, String firmwareVersion) {
        // The frame is "Cmd%SearchSonBle%" plus gatewayMac plus "%End". getBytes() uses the
        // platform default charset.
        String command = "Cmd%" + "SearchSonBle" + "%" + gatewayMac.concat("%" + "End");
        return command.getBytes();
    }

    public static byte[] phoneScanSonBle(String gatewayMac, String firmwareVersion) {
        String command = "Cmd%" + "PhoneScanSonBle" + "%" + gatewayMac.concat("%" + "End");
        return command.getBytes();
    }

    public static byte[] controlBle(String data, String gatewayMac) {
        // This is the only frame here with its second argument first: "Cmd%ControlBle%" +
        // gatewayMac + "%" + data + "%End".
        String command = "Cmd%" + "ControlBle" + "%" + gatewayMac + "%" + data.concat("%" + "End");
        return command.getBytes();
    }

    public static byte[] addSonBle(String gatewayMac, String nodeMac, String firmwareVersion) {
        String command = "Cmd%" + "AddSonBle" + "%" + gatewayMac + "%" + nodeMac.concat("%" + "End");
        return command.getBytes();
    }

    public static byte[] delSonBle(String gatewayMac, String nodeMac) {
        String command = "Cmd%" + "DelSonBle" + "%" + gatewayMac + "%" + nodeMac.concat("%" + "End");
        return command.getBytes();
    }

    /**
     * @return 获取心跳包指令
     */
    public static byte[] getHeartbeatCmd() {
        // The heartbeat is one raw byte, not a %-separated text frame.
        return new byte[]{0x07};
    }
}
