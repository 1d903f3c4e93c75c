/*
 * Converts between byte arrays and lowercase hex strings, two hex digits per byte. hexToBytes
 * builds each byte from a digit pair through hexPairToByte, and containsDigit checks a string for
 * any digit.
 */
package com.dallarex.swdevice;

/**
 * 十六进制工具类
 * HexUtils.java
 */
public class HexUtils {

    /**
     * 字节数组转成十六进制字符串
     *
     * @param bytes 需要转换的字节数组
     * @return 十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            for (byte temp : bytes) {
                // Masking gives 0 to 255, so byte -1 becomes 255 and prints as ff; values under 16
                // get a leading 0, so 5 prints as 05.
                int byteValue = temp & 0xFF;
                String hex = Integer.toHexString(byteValue);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        // A null or zero-length array yields null.
        return null;
    }

    /**
     * 十六进制字符串转成字节
     *
     * @param byte1 十六进制字符串（第1位）
     * @param byte2 十六进制字符串（第2位）
     * @return 字节
     */
    private static byte hexPairToByte(String byte1, String byte2) {
        // Each digit decodes to 0..15 and the first becomes the high nibble, so a and 3 give 0xa0
        // | 0x03 = 0xa3; a non-hex digit throws NumberFormatException.
        byte decodeByte1 = (byte) (Byte.decode("0x" + byte1) << 4);
        byte decodeByte2 = Byte.decode("0x" + byte2);
        return (byte) (decodeByte1 | decodeByte2);
    }

    /**
     * 十六进制字符串转成字节数组
     *
     * @param hexStr 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hexStr) {
        // An odd length drops the last digit, so 1f2 yields the single byte 0x1f.
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = HexUtils.hexPairToByte(hexStr.substring(2 * i, 2 * i + 1), hexStr.substring(2 * i + 1, 2 * i + 2));
        }
        return bytes;
    }

    /**
     * 检验字符串中是否含有数字
     *
     * @param content 字符串
     * @return true：有， false：没有
     */
    public static boolean containsDigit(String content) {
        boolean flag = false;
        for (int i = 0; i < content.length(); i++) {
            if (Character.isDigit(content.charAt(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}
