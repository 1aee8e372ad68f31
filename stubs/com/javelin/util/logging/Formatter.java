/*
 * Stand-in for com.javelin.util.logging.Formatter (the javelin logging library is not served by
 * any Maven registry). This is a stand-in, not the original: it extends
 * java.util.logging.Formatter.
 */
package com.javelin.util.logging;

/**
 * Formats javelin records; records coming from java.util.logging are formatted as javelin
 * records.
 */
public abstract class Formatter extends java.util.logging.Formatter {

    public abstract String format(LogRecord record);

    @Override
    public String format(java.util.logging.LogRecord record) {
        return format(LogRecord.of(record));
    }
}
