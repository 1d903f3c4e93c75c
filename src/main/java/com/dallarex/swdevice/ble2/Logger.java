/*
 * Logging hooks whose methods discard every message, so calls to them produce no output.
 */
package com.dallarex.swdevice.ble2;

/**
 * 日志拦截器
 * Logger.java
 */
public class Logger {

    public static void logDebug(String msg) {
    }

    public static void logError(String msg) {
    }

}
