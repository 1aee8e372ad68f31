/*
 * Stand-in for com.javelin.util.logging.LogRecord (the javelin logging library is not served by
 * any Maven registry). This is a stand-in, not the original: it extends
 * java.util.logging.LogRecord and only adds what the project's code calls.
 */
package com.javelin.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A java.util.logging record that also gives the printed stack trace of its Throwable.
 */
public class LogRecord extends java.util.logging.LogRecord {

    private static final long serialVersionUID = 1L;

    public LogRecord(java.util.logging.Level level, String msg) {
        super(level, msg);
    }

    /**
     * Gives a javelin record for any java.util.logging record: the record itself when it already
     * is one, otherwise a copy of its fields.
     */
    static LogRecord of(java.util.logging.LogRecord record) {
        if (record == null || record instanceof LogRecord) {
            return (LogRecord) record;
        }
        LogRecord copy = new LogRecord(record.getLevel(), record.getMessage());
        copy.setInstant(record.getInstant());
        copy.setSequenceNumber(record.getSequenceNumber());
        copy.setLoggerName(record.getLoggerName());
        copy.setSourceClassName(record.getSourceClassName());
        copy.setSourceMethodName(record.getSourceMethodName());
        copy.setParameters(record.getParameters());
        copy.setThrown(record.getThrown());
        copy.setLongThreadID(record.getLongThreadID());
        copy.setResourceBundle(record.getResourceBundle());
        copy.setResourceBundleName(record.getResourceBundleName());
        return copy;
    }

    @Override
    public Level getLevel() {
        return Level.of(super.getLevel());
    }

    /**
     * The printed stack trace of the record's Throwable; null when the record has none.
     */
    public String getThrownStackTrace() {
        if (getThrown() == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        getThrown().printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
