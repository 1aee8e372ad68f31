/*
 * Stand-in for com.javelin.util.logging.BasicFormatter (the javelin logging library is not served
 * by any Maven registry; the project names this class as a formatter choice). This is a
 * stand-in, not the original.
 */
package com.javelin.util.logging;

/**
 * The level and message of each record on one line, followed by the stack trace of the record's
 * exception, if any.
 */
public class BasicFormatter extends SimpleFormatter {

    @Override
    public String format(LogRecord record) {
        StringBuffer buf = new StringBuffer();
        buf.append(record.getLevel());
        buf.append(": ");
        buf.append(formatMessage(record));
        logThrown(buf, record);
        buf.append(System.lineSeparator());
        return buf.toString();
    }
}
