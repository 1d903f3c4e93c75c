package com.dallarex.swdevice.ble;

public class BleCommands {
    public static byte[] searchSonBle(String gid, String macStr) {
        // The frame is "Cmd%SearchSonBle%" plus gid plus "%End". getBytes() uses the platform
        // default charset.
        String macString = "Cmd%" + "SearchSonBle" + "%" + gid.concat("%" + "End");
        return macString.getBytes();
    }

    public static byte[] phoneScanSonBle(String gid, String macStr) {
        String macString = "Cmd%" + "PhoneScanSonBle" + "%" + gid.concat("%" + "End");
        return macString.getBytes();
    }

    public static byte[] controlBle(String gid, String macStr) {
        // This is the only frame here with macStr before gid: "Cmd%ControlBle%" + macStr + "%" +
        // gid + "%End".
        String macString = "Cmd%" + "ControlBle" + "%" + macStr + "%" + gid.concat("%" + "End");
        return macString.getBytes();
    }

    public static byte[] addSonBle(String gid, String mac, String macStr) {
        String macString = "Cmd%" + "AddSonBle" + "%" + gid + "%" + mac.concat("%" + "End");
        return macString.getBytes();
    }

    public static byte[] delSonBle(String gid, String mac) {
        String macString = "Cmd%" + "DelSonBle" + "%" + gid + "%" + mac.concat("%" + "End");
        return macString.getBytes();
    }

    /**
     * @return 获取心跳包指令
     */
    public static byte[] getHeartbeatCmd() {
        // The heartbeat is one raw byte, not a %-separated text frame.
        return new byte[]{0x07};
    }
}
