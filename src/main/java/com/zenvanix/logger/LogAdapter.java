package com.zenvanix.logger;

/**
 * An output that Logger hands its lines to; added with Logger.addAdapter.
 */
public interface LogAdapter {
}
