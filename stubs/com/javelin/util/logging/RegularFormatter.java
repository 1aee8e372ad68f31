/*
 * Stand-in for com.javelin.util.logging.RegularFormatter (the javelin logging library is not
 * served by any Maven registry; the project names this class as its default file formatter).
 * This is a stand-in, not the original.
 */
package com.javelin.util.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One line per record: time, level, logger, source and message, followed by the stack trace of
 * the record's exception, if any.
 */
public class RegularFormatter extends SimpleFormatter {

    private final SimpleDateFormat m_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public synchronized String format(LogRecord record) {
        StringBuffer buf = new StringBuffer();
        buf.append(m_time.format(new Date(record.getMillis())));
        buf.append(' ');
        buf.append(record.getLevel());
        buf.append(" [");
        buf.append(record.getLoggerName());
        buf.append("] ");
        if (record.getSourceClassName() != null) {
            buf.append(record.getSourceClassName());
            if (record.getSourceMethodName() != null) {
                buf.append('.');
                buf.append(record.getSourceMethodName());
            }
            buf.append(": ");
        }
        buf.append(formatMessage(record));
        logThrown(buf, record);
        buf.append(System.lineSeparator());
        return buf.toString();
    }
}
