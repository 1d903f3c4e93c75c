package com.zenvanix.logger;

/**
 * How a log adapter lays out its lines.
 */
public interface FormatStrategy {
}
