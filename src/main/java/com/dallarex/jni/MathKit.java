/*
 * Exposes a native CRC16 routine; native-lib loads when the class initializes.
 */
package com.dallarex.jni;

@SuppressWarnings("JniMissingFunction")
public class MathKit {

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * 获取CRC16校验码
     */
    public static native char getCrc16(byte[] data, int len);

}
