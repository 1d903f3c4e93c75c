/*
 * Printer that keeps adapters in a list in the order added, duplicates included, plus a per-thread
 * tag slot.
 */
package com.zenvanix.logger;

import java.util.ArrayList;
import java.util.List;

class LoggerPrinter implements Printer {

    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final List<LogAdapter> adapters = new ArrayList<>();

    @Override
    public void addAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }
}
