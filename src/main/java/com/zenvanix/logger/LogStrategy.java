package com.zenvanix.logger;

/**
 * Where a format strategy writes its lines.
 */
public interface LogStrategy {
}
