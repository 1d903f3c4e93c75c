/*
 * Log strategy with no members of its own; PrettyFormatStrategy falls back to it.
 */
package com.zenvanix.logger;

public class DefaultLogStrategy implements LogStrategy {
}
