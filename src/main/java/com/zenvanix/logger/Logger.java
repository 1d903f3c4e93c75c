/*
 * Static entry point; adapters added here go to one shared LoggerPrinter.
 */
package com.zenvanix.logger;

public final class Logger {

    private static Printer printer = new LoggerPrinter();

    public static void addAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }
}
