/*
 * Interface through which Logger registers log adapters with its printer.
 */
package com.zenvanix.logger;

/**
 * 打印接口
 */
public interface Printer {

    void addAdapter(LogAdapter adapter);
}
