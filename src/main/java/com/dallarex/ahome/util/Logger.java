/*
 * Both overloads discard their arguments, so log calls produce no output.
 */
package com.dallarex.ahome.util;

/**
 * 描述: 调试日志，当前为空实现
 */
public class Logger {

    public static void log(Object object) {
    }


    public static void log(String from, String msg) {
    }

}
