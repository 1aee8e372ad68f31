/*
 * Shared base for the log formatters. It holds the fixed-width labels used for readable entries,
 * the tag prefixes used for the event format, the messages for the duplicate-filter notice, and
 * shared date and number formats. formatLocalTime is the only behavior: it formats an instant in
 * the JVM default time zone, locking the shared SimpleDateFormat because those objects are not
 * thread-safe.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.SimpleFormatter;
import com.sydalia.shared.util.jre.JreVersion;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class PssFormatter extends SimpleFormatter {
    /**
     * Platform line separator, used between entry lines.
     */
    public static final String DELIMETER = System.getProperty("line.separator");

    protected static final String TAB               = "\t";
    /**
     * Labels are padded to the same width so that values line up in the readable format.
     */
    protected static final String ID                = "ID        : ";
    protected static final String TIME              = "Time      : ";
    protected static final String THREAD            = "Thread    : ";
    protected static final String THREAD_ID_OPEN    = " (ID: ";
    protected static final char   THREAD_ID_CLOSE   = ')';
    protected static final String MSG               = "Msg       : ";
    protected static final String MORE              = "More      : ";
    protected static final String PROCESS           = "Process   : N/A";
    protected static final String N_A               = "N/A";

    protected static final String SRC               = "Src       : N/A";
    protected static final String I3_TIME           = "i3 Time   : ";

    protected static final String CLASS             = "Class     : ";
    protected static final String METHOD            = "Method    : ";
    protected static final String LOGGER            = "Logger    : ";

    protected static final String EXCEPTION         = "Exception : ";
    protected static final String FRAME             = "Frame     : ";
    protected static final String MSG_STACK         = "Msg Stack : ";
    protected static final String PARAMS            = "Params    : ";
    protected static final String PARAMETER         = "Parameter : ";

    /**
     * EVENT_BEGIN and EVENT_END bracket one event record. The EVENT_ prefixes tag each of its
     * fields.
     */
    protected static final String EVENT_BEGIN       = "===EVENT===";
    protected static final String EVENT_END         = "===ENDEVENT===";
    public static final String EVENT_TIME           = "TM:";
    public static final String EVENT_C_TIME         = "I3CT:";
    public static final String EVENT_LEVEL          = "LVL:";
    public static final String EVENT_LOGGER_NAME    = "LGR:";
    public static final String EVENT_RESOURCE       = "RES:";
    public static final String EVENT_PRODUCT        = "PR:";
    public static final String EVENT_IT             = "IT:";
    public static final String EVENT_TECHNOLOGY     = "TE:";
    public static final String EVENT_SERVER         = "SR:";
    public static final String EVENT_MESSAGE        = "MSG:";
    public static final String EVENT_MORE           = "MORE:";
    public static final String EVENT_IN             = "IN:";
    public static final String EVENT_LFILE          = "LFILE:";
    public static final String EVENT_L_SERVER       = "LSR:";
    protected static final String EVENT_NULL        = "null";

    protected static final String GMT               = "GMT";

    protected static final String ENTRITY_DELIMITER = "========================================";
    /**
     * Wrapped around an hour count: FILERED_MESSAGE_1 + "24" + FILERED_MESSAGE_2 gives "...second
     * time in 24 hours. Further occurrences will be ignored."
     */
    protected static final String FILERED_MESSAGE_1 = "This message has appeared for the second time in ";
    protected static final String FILERED_MESSAGE_2 = " hours. Further occurrences will be ignored.";

    /**
     * Public and shared. Anyone formatting with these outside formatLocalTime must synchronize on
     * the same instance.
     */
    public static final SimpleDateFormat i3ct;
    public static final SimpleDateFormat sf;
    public static final SimpleDateFormat sf_short_format;

    static
    {
        i3ct  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // i3ct always prints GMT wall time with no zone suffix. sf and sf_short_format use the
        // default zone, and sf appends the literal GMT plus the numeric offset, for example
        // GMT+0200 in a UTC+2 zone.
        i3ct.setTimeZone(TimeZone.getTimeZone(GMT));

        sf    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'GMT'Z");
        sf_short_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Two-digit zero padding: 7 becomes "07" and 12 stays "12". A static DecimalFormat is not
     * thread-safe either.
     */
    protected static DecimalFormat df = new DecimalFormat("00");
    /**
     * Evaluated once when the class loads.
     */
    protected static boolean isJdk4orHigher = new JreVersion().is142OrHigher();

    public String formatLocalTime(Date Instanttime) {
    	return formatLocalTime( Instanttime, false);
    }
    
    /**
     * Chooses the short second-precision form or the full millisecond-and-offset form. Each path
     * locks only its own formatter.
     */
    public String formatLocalTime(Date Instanttime, boolean sf_short_format_bl) {
    	if (sf_short_format_bl) {
    		synchronized (sf_short_format) {
    			return sf_short_format.format(Instanttime);
    		}
    	}else {
    		synchronized (sf) {
    			return sf.format(Instanttime);
    		}
    	}
    }


}
