/*
 * Stand-in for com.javelin.util.logging.Filter (the javelin logging library is not served by any
 * Maven registry). This is a stand-in, not the original: it extends java.util.logging.Filter.
 */
package com.javelin.util.logging;

/**
 * Decides whether a record is published. Records coming from java.util.logging are handed to the
 * javelin form of isLoggable.
 */
public interface Filter extends java.util.logging.Filter {

    boolean isLoggable(LogRecord record);

    @Override
    default boolean isLoggable(java.util.logging.LogRecord record) {
        return isLoggable(LogRecord.of(record));
    }
}
