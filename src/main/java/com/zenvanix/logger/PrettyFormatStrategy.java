/*
 * Format strategy whose settings are fixed at construction from a Builder: how many method lines
 * to show, their offset, whether thread info shows, the log strategy and the tag.
 */
package com.zenvanix.logger;

public class PrettyFormatStrategy implements FormatStrategy {
    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        int methodCount;
        int methodOffset;
        boolean showThreadInfo;
        LogStrategy logStrategy;
        String tag;

        private Builder() {
            // Defaults: two method lines, offset zero, thread info shown, tag PRETTY_LOGGER.
            methodCount = 2;
            methodOffset = 0;
            showThreadInfo = true;
            tag = "PRETTY_LOGGER";
        }

        /**
         * 构造打印工具对象
         */
        public PrettyFormatStrategy build() {
            // A builder with no log strategy gets a new DefaultLogStrategy here, so a built object
            // never holds null for it.
            if (logStrategy == null) {
                logStrategy = new DefaultLogStrategy();
            }
            return new PrettyFormatStrategy(this);
        }
    }
}
