/*
 * Builds the text frames sent to Wi-Fi switches, each shaped Cmd%<name>%<fields>%End with fields
 * joined by '%', and returns them as bytes in the platform default charset. Every method is static
 * and keeps no state; it only formats its arguments, and the caller sends the bytes.
 */
package com.dallarex.swdevice.wifi;

import java.util.Calendar;
import java.util.TimeZone;

public class WifiCommands {
    public static byte[] search(String gid) {
        // concat throws NullPointerException when gid is null, and the same holds in the other
        // methods that pass id through concat.
        String command = "Cmd%" + "Search" + "%" + gid.concat("%" + "End");
        return command.getBytes();
    }

    /**
     * Same Search frame with the id field left out: Cmd%Search%End.
     */
    public static byte[] searchAll() {
        String command = "Cmd%" + "Search" + "%" + "End";
        return command.getBytes();
    }

    public static byte[] switchPower(boolean isOpen, String id) {
        String command = "";
        // true gives Cmd%Open%<id>%End, false gives Cmd%Close%<id>%End.
        if (isOpen) {
            command = "Cmd%" + "Open" + "%" + id + "%" + "End";
        } else {
            command = "Cmd%" + "Close" + "%" + id + "%" + "End";
        }
        return command.getBytes();
    }

    public static byte[] getTimer(String id) {
        String command = "Cmd%" + "GetTimer" + "%" + id + "%" + "End";
        return command.getBytes();
    }


    public static byte[] configTimer(String id, int slot, String weekdays, int mode, int onHour, int onMinute, int offHour, int offMinute) {
        // Fields: slot index, 7 weekday chars Monday first, mode 1 on, 2 off, 3 both, on hour, on
        // minute, off hour, off minute: Cmd%CfgTimer%A1%0%1000001%3%7%30%22%15%End.
        String command = "Cmd%" + "CfgTimer" +
                "%".concat(id).concat("%")
                + slot
                + "%" + weekdays
                + "%" + mode
                + "%" + onHour
                + "%" + onMinute
                + "%" + offHour
                + "%" + offMinute
                + "%" + "End";
        return command.getBytes();
    }

    public static byte[] delTimer(String id, int timerId) {
        // Example: delTimer("A1", 2) gives Cmd%DelTimer%A1%2%End.
        String command = "Cmd%" + "DelTimer" + "%" + id.concat("%") + timerId + "%" + "End";
        return command.getBytes();
    }


    public static byte[] getPower(String id) {
        String command = "Cmd%" + "Power" + "%" + id.concat("%End");
        return command.getBytes();
    }

    public static byte[] clearPowerValue(String id) {
        String command = "Cmd%" + "ClearPowerValue" + "%" + id.concat("%End");
        return command.getBytes();
    }

    public static byte[] rename(String id, String newName) {
        // newName is inserted as is, between the id field and End.
        String command = "Cmd%" + "Rename" + "%" + id.concat("%").concat(newName).concat("%End");
        return command.getBytes();
    }

    public static byte[] startOta(String id) {
        String command = "Cmd%" + "OTA" + "%" + id.concat("%End");
        return command.getBytes();
    }

    public static byte[] setupRtc(String id) {
        Calendar calendar = Calendar.getInstance();
        // Fields read after this call are computed in GMT+8, whatever the device's own zone is.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; this maps it to Monday=1 through Sunday=7, so
        // Wednesday (4) becomes 3 and Sunday (1) becomes 7.
        String command = "Cmd%" + "SetupRTC" + "%" + id + "%" + (week != 1 ? week - 1 : 7) + "%" + hour + "%" + minute + "%" + "End";
        return command.getBytes();
    }


}
