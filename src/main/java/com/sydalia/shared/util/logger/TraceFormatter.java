/*
 * Turns a log record into a labelled multi-line block ended by a row of equals signs. format
 * drives the layout. logParameters renders each parameter by its type. log walks a chain of
 * exceptions through getNextCause, writing only the message of each link that has a further cause
 * and a full stack trace for the last one. The protected exception helpers let subclasses reuse or
 * replace these pieces.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.LogRecord;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.StringStream;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;

import org.jdom.Element;

public class TraceFormatter extends PssFormatter {

    public TraceFormatter() {
    }

    /**
     * Expects a PssLogRecord: the record is cast to it without a check to read the message ID, i3
     * time, thread name and More text.
     */
    public String format(LogRecord logRecord) {
        StringBuffer buf = new StringBuffer(DELIMETER);
        buf.append(DELIMETER);
        buf.append("ID        : ");
        buf.append(logRecord.getLevel());
        buf.append('-');
        buf.append(((PssLogRecord) logRecord).getMessageID());

        buf.append(DELIMETER);
        buf.append("Time      : ");
        buf.append(formatLocalTime(new Date(logRecord.getMillis())));

        buf.append(DELIMETER);
        buf.append("i3 Time   : ");
        // i3ct is shared by every call, so it is used only while holding its own lock.
        synchronized (i3ct) {
            buf.append(i3ct.format(new Date(((PssLogRecord) logRecord).getI3commonTime())));
        }
        buf.append(" ");
        buf.append("GMT");

        buf.append(DELIMETER);
        buf.append("Thread    : ");
        buf.append(((PssLogRecord) logRecord).getThreadName());
        buf.append(" (ID: ");
        buf.append(logRecord.getThreadID());
        buf.append(')');

        buf.append(DELIMETER);
        buf.append("Class     : ");
        buf.append(logRecord.getSourceClassName());

        buf.append(DELIMETER);
        buf.append("Method    : ");
        buf.append(logRecord.getSourceMethodName());

        buf.append(DELIMETER);
        buf.append("Logger    : ");
        buf.append(logRecord.getLoggerName());

        buf.append(DELIMETER);
        buf.append("Msg       : ");
        buf.append(logRecord.getMessage());
        // For a TimeCycleLogRecord, the cycle value is divided by 3,600,000, the milliseconds in
        // one hour, so a cycle of 7,200,000 is printed as 2.
        if (logRecord instanceof TimeCycleLogRecord)
        {
        	if (((TimeCycleLogRecord)logRecord).getCallTime() == 2) //we need to print cycle time on the second occurence only
        	{
        		buf.append(DELIMETER);
        		buf.append("This message has appeared for the second time in ");
        		buf.append(((TimeCycleLogRecord)logRecord).getMsgCycle() / (1000 * 3600)); //get the cycle message in hours
        		buf.append(" hours. Further occurrences will be ignored.");
        	}
        }
        if (((PssLogRecord) logRecord).getMore() != null) {
            buf.append(DELIMETER);
            buf.append("More      : ");
            buf.append(((PssLogRecord) logRecord).getMore());
        }

        if ((logRecord.getThrown() != null) || (logRecord.getThrownStackTrace() != null)) {
            logThrown(buf, logRecord);
        }

        logParameters(logRecord, buf);

        buf.append(DELIMETER);
        buf.append("========================================");

        return buf.toString();
    }

    /**
     * Writes a Params header and one line per parameter when the array is non-null; an empty array
     * gives only the header. A null entry fails every instanceof test and reaches append(Object),
     * which writes "null".
     */
    protected void logParameters(LogRecord logRecord, StringBuffer buf) {
        if (logRecord.getParameters() != null) {
            buf.append(DELIMETER);
            buf.append("Params    : ");

            for (int index = 0; index < logRecord.getParameters().length; index++) {
                buf.append(DELIMETER);

                if (logRecord.getParameters()[index] instanceof Element) {
                    buf.append(new XmlPrinter((Element) logRecord.getParameters()[index]).toString());
                }
                else if (logRecord.getParameters()[index] instanceof Throwable) {
                    this.log(buf, (Throwable) logRecord.getParameters()[index]);
                }

                else if (logRecord.getParameters()[index] instanceof InputStream) {
                    try {
                        new StringStream((InputStream) logRecord.getParameters()[index]).loadAllToStringBuffer(buf);

                    }
                    catch (Exception ex) {
                        // The read failure is caught here so one bad stream does not stop the
                        // remaining parameters from printing.
                        buf.append(logRecord.getParameters()[index] +
                                   " can not be printed due errors.");
                    }
                }
                else {
                    buf.append(logRecord.getParameters()[index]);
                }
            }
        }
    }

    /**
     * Recurses down the cause chain: an InvocationTargetException wrapping an SQLException that
     * has no next exception produces the wrapper's Exception line and then the SQLException's full
     * Frame stack trace.
     */
    public void log(StringBuffer buf, Throwable thr) {
    	Throwable nextEx = getNextCause(thr);

        if (nextEx != null) {
            exceptionLogMessage(thr, buf);
            log(buf, nextEx);
        }
        else {
            exceptionLog(thr, buf);
        }
   }

 
    /**
     * Picks the next link by type: the target of an InvocationTargetException, the next exception
     * of an SQLException rather than its cause, the detail field of a RemoteException, otherwise
     * getCause found by reflection. An InvocationTargetException with a null target falls through
     * to reflection, and any reflection failure returns null, which ends the chain in log.
     */
    private Throwable getNextCause(Throwable thr) {
        if (thr instanceof InvocationTargetException && ((InvocationTargetException) thr).getTargetException() != null) {
            return ((InvocationTargetException) thr).getTargetException();
        }
        else if (thr instanceof SQLException) {
            return ((SQLException) thr).getNextException();
        }
        else if (thr instanceof RemoteException) {
            return ((RemoteException) thr).detail;
        }
        else {
            try {
                if (thr.getClass().getMethod("getCause", (Class[]) null) == null) {
                    return null;
                }
                else {
                    return (Throwable) thr.getClass().getMethod("getCause", (Class[]) null).invoke(thr, (Object[]) null);
                }
            }
            catch (Exception e) {
                return null;
            }
        }
    }

  
    /**
     * Hook for the last exception in a chain; it only delegates to exceptionLogThrow.
     */
    protected void exceptionLog(Throwable thr, StringBuffer buf) {
        exceptionLogThrow(thr, buf);
    }

   
    /**
     * Used for each exception that has a further cause; a null message appears as "null".
     */
    protected void exceptionLogMessage(Throwable thr, StringBuffer buf) {
        buf.append(DELIMETER);
        buf.append("Exception : ");
        buf.append(thr.getMessage());
    }


    protected void exceptionLogThrow(Throwable thr, StringBuffer sBuf) {
        sBuf.append(DELIMETER);
        sBuf.append("Frame     : ");

        StringWriter sw = new StringWriter();

        // PssInternalException supplies its own printMessageStackTrace, used in place of the
        // standard stack trace.
        if (thr instanceof PssInternalException) {
        	PssInternalException th = (PssInternalException) thr;
            th.printMessageStackTrace(new PrintWriter(sw));
        }
        else {
            thr.printStackTrace(new PrintWriter(sw));

        }
        sBuf.append(sw.toString());
    }
}
