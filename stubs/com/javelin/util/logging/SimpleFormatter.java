/*
 * Stand-in for com.javelin.util.logging.SimpleFormatter (the javelin logging library is not
 * served by any Maven registry). This is a stand-in, not the original: records are formatted by
 * java.util.logging.SimpleFormatter.
 */
package com.javelin.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Short human readable layout, as java.util.logging.SimpleFormatter gives it. Subclasses reuse
 * logThrown and log to append a record's exception to their own layouts.
 */
public class SimpleFormatter extends Formatter {

    private final java.util.logging.SimpleFormatter m_simple = new java.util.logging.SimpleFormatter();

    @Override
    public String format(LogRecord record) {
        return m_simple.format(record);
    }

    /**
     * Appends the record's exception: the Throwable through log, or else the stack trace text
     * the record carries.
     */
    protected void logThrown(StringBuffer buf, LogRecord record) {
        if (record.getThrown() != null) {
            log(buf, record.getThrown());
        }
        else if (record.getThrownStackTrace() != null) {
            buf.append(System.lineSeparator());
            buf.append(record.getThrownStackTrace());
        }
    }

    /**
     * Appends the printed stack trace of the Throwable on a new line.
     */
    public void log(StringBuffer buf, Throwable thrown) {
        StringWriter writer = new StringWriter();
        thrown.printStackTrace(new PrintWriter(writer));
        buf.append(System.lineSeparator());
        buf.append(writer);
    }
}
