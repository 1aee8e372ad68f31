/*
 * Keeps a shared java.util.logging logger that stays silent until initLog attaches a file handler.
 * Alongside it are helpers that write tagged lines through StdOutLogger, format timestamps and
 * render byte buffers as text for debugging. Every dump overload funnels into the four-argument
 * dump, and the dumpWithHeader variants put a one-line summary of offset, length and encoding in
 * front of it.
 */
package com.sydalia.ifweb.instrumentation.filters;

import com.sydalia.ifweb.Shared.LogUtils;
import com.sydalia.ifweb.Shared.StdOutLogger;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterConfig;

public class FilterLogger {


    /**
     * Public and static, so all code using it shares one logger and one set of handlers.
     */
    public static Logger logger = Logger.getAnonymousLogger();

    static {
        // With level OFF and no parent handlers, nothing logged before initLog reaches the root
        // logger's console handler.
        logger.setLevel(Level.OFF);
        logger.setUseParentHandlers(false);
    }


    public static
    synchronized void initLog(InitParams params, String logFileName) {
        Handler[] handlers = logger.getHandlers();
        // The handler check makes repeated calls harmless: only the first call sets INFO and
        // attaches a handler. Later calls keep that handler even if given a different file name.
        // The method is synchronized so two threads cannot both see no handlers.
        if (handlers == null || handlers.length == 0) {
            String i3root = params.getI3Root();
            String instanceFolder = params.getInstanceFolder();
            logger.setLevel(Level.INFO);
            logger.addHandler(LogUtils.getI4WebHandler(i3root, instanceFolder, logFileName));
        }
    }


    public static
    void printOut(final String message) {
        StdOutLogger.printOut("[Precise I4web Instrumentation Filter]: ", message);
    }


    public static
    void printOut(final String message, final Throwable t) {
        StdOutLogger.printOut("[Precise I4web Instrumentation Filter]: ", message, t);
    }


    public static
    String getTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static
    String formatTime(long time) {
        // Any negative time yields "NA" instead of a date before the epoch.
        if (time < 0) {
            return "NA";
        }
        // A new formatter is made per call because SimpleDateFormat keeps mutable state and is not
        // safe to share across threads. The output has a two-digit year and millisecond precision.
        SimpleDateFormat m_dateFormater = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");


        Date m_date = new Date(time);
        StringBuffer m_dateConvertBuffer = new StringBuffer();
        FieldPosition m_dateConvertField = new FieldPosition(0);
        StringBuffer output = m_dateFormater.format(m_date, m_dateConvertBuffer, m_dateConvertField);


        return output.toString();
    }

    public static
    void setInitLog(FilterConfig filterConfig) {

        StdOutLogger.setLogStatus(filterConfig);

    }


    public static
    String dump(final byte[] data, final int off, final int len, final String charEnc) {
        StringBuffer result = new StringBuffer();

        // Without an encoding, the bytes are decoded with the platform default charset and
        // followed by a second line from Utils.byteArrayToStr.
        if (charEnc == null) {
            result.append(new String(data, off, len)).append("\n");
            result.append(Utils.byteArrayToStr(data, off, len));
        } else {
            try {
                result.append(new String(data, off, len, charEnc));
                // With an encoding, the byte listing is added only for UTF-16. If the encoding is
                // unsupported, the String constructor throws before anything is appended, so the
                // result is an empty string.
                if (charEnc.equalsIgnoreCase("UTF-16")) {
                    result.append("\n").append(Utils.byteArrayToStr(data, off, len));
                }
            } catch (UnsupportedEncodingException ex) {
                // unsupported encoding: nothing is dumped
            }
        }
        return result.toString();
    }


    public static
    String dump(final byte[] data, final String charEnc) {
        return dump(data, 0, data.length, charEnc);
    }


    public static
    String dump(final byte[] data) {
        return dump(data, 0, data.length, null);
    }


    public static
    String dump(final byte[] data, final int off, final int len) {
        return dump(data, off, len, null);
    }

    public static
    String dumpWithHeader(final byte[] data) {
        // For a 3-byte array the result starts with "write buf, len=3" and a newline, then the
        // default-charset dump.
        return "write buf, len=" + data.length + "\n" + dump(data, 0, data.length);
    }


    public static
    String dumpWithHeader(final byte[] data, final int off, final int len) {
        return "write buf, off=" + off + ", len=" + len + "\n" + dump(data, off, len);
    }


    public static
    String dumpWithHeader(final byte[] data, final String charEnc) {
        return "write buf, len=" + data.length + ", charEnc=" + charEnc
                + "\n" + dump(data, 0, data.length, charEnc);
    }


    public static
    String dumpWithHeader(final byte[] data, final int off, final int len, final String charEnc) {
        return "write buf, off=" + off + ", len=" + len + ", charEnc=" + charEnc
                + "\n" + dump(data, off, len, charEnc);
    }


}
