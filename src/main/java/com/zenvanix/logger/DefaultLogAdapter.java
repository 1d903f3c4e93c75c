/*
 * Log adapter whose format strategy is a PrettyFormatStrategy built with every builder default.
 */
package com.zenvanix.logger;

public class DefaultLogAdapter implements LogAdapter {

    private final FormatStrategy formatStrategy;

    public DefaultLogAdapter() {
        formatStrategy = PrettyFormatStrategy.newBuilder()
                .build();
    }
}
