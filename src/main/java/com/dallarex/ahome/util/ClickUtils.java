/*
 * Static helpers: a 400 ms click debouncer, a network check, a broadcast-address builder that sets
 * the last octet to 255, and hex conversions between strings and the byte arrays used for socket
 * frames.
 */
package com.dallarex.ahome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述: 点击、网络及 16 进制转换工具
 */
public class ClickUtils {

    private static long lastClickTime;

    /**
     * 是否是频繁点击
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only accepted clicks update lastClickTime, so taps at 0, 300 and 600 ms give false,
        // true, false. A zero or negative gap also counts as accepted.
        if (0 < timeD && timeD < 400) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }


    /**
     * 网络是否可用
     *
     * @return true / false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        } else {
            return false;
        }
    }


    /**
     * 由 int 形式的 IP 生成同网段广播地址（末段为 255）
     *
     * @param ipInt int 形式的 IP
     * @return 广播地址字符串
     */
    public static String toBroadcastAddress(int ipInt) {
        StringBuilder sb = new StringBuilder();
        // The lowest byte is taken as the first octet, so 0x0302010A gives 10.1.2.255. The last
        // octet is always 255, whatever the network mask.
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append("255");
        return sb.toString();
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return new byte[0];
        }
        hexString = hexString.toUpperCase();
        // An odd trailing character is ignored, and the input is uppercased first, so 0aF1 yields
        // the bytes 0x0A and 0xF1.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte hexCharToByte(char c) {
        // A non-hex character maps to -1 from indexOf, so as the low digit it sets the whole byte
        // to 0xFF.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }


    /**
     * 从 Byte 数组 转为16进制字符串
     *
     * @param src 字节数组
     * @return 16进制字符串，数组为空时返回 null
     */
    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte i : src) {
            // Masking with 0xFF turns a signed byte into 0..255 before formatting. Output is
            // lowercase with each byte padded to two digits, so {0x0A, 0xF1} gives 0af1.
            int v = i & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
