/*
 * Renders a log record compactly as local time, " : " and message, then the More text, exception
 * detail from logThrown and the parameters, each set off by delimiters, leaving out the labelled
 * fields TraceFormatter prints.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;

import java.util.Date;

public class TimeMessageExceptionFormatter extends TraceFormatter {

    public String format(LogRecord logRecord) {
        StringBuffer buf = new StringBuffer(DELIMETER);
        buf.append(DELIMETER);
        buf.append(formatLocalTime(new Date(logRecord.getMillis())));

        buf.append(" : ");
        buf.append(logRecord.getMessage());

        // Requires a PssLogRecord, because the cast is unchecked.
        if (((PssLogRecord) logRecord).getMore() != null) {
            buf.append(DELIMETER);
            buf.append("More      : ");
            buf.append(((PssLogRecord) logRecord).getMore());
        }

        if ((logRecord.getThrown() != null) || (logRecord.getThrownStackTrace() != null)) {
            logThrown(buf, logRecord);
        }

        super.logParameters(logRecord, buf);

        buf.append(DELIMETER);

        return buf.toString();
    }
}
