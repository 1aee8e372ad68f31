/*
 * Carries a tuner error code and the database id the error came from, -1 when unknown. When built
 * from an SQLException it also keeps the Oracle error code and message, and toXML renders all of
 * these as an XML fragment. Most public constructors pick the code and log the creation at finest
 * level, plus finer with the cause when one is given. The message is prefixed with the thrower id,
 * and with the current time in milliseconds when a cause is passed.
 */
package com.sydalia.oracle.tuner.util;

import com.sydalia.javaperf.util.xml.XMLEncoder;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.SQLException;

/**
 * TunerException.
 * carries the tuner error code and, when available, the oracle error code and text.
 */

public class TunerException extends PssInternalException {
    static final long serialVersionUID = 4000786538586538L;
    /**
     * Joins timestamp, thrower and text in the exception message, e.g. " :
     * TUNER-CONNECTION-MANAGER : text" when no cause is given.
     */
    public static final String m_separetor = " : ";

    /**
     * Marks an unknown source database; it is printed as -1 in the dbId element of toXML.
     */
    private static final int NO_ORIGIN = -1;

    /*
     * current tuner error code(one of the codes at the TunerErrorCodes class)
     */
    private int m_errorCode = 0;
    /*
     * the instance the error source occured at.
     */
    private int m_dbid = NO_ORIGIN;
    /*
     * an oracle error code
     *
     */
    private int m_oracleErrorCode = 0;
    /*
     * oracle error message
     */
    private String m_oracleErrorText = "X";

    private static final String exceptionCreated = "(exception created) ";

    public int getErrorCode() {
        return m_errorCode;
    }

    private TunerException(String debugMsg, int internalCode, int origin, String thrower) {
        super(m_separetor + thrower + m_separetor + debugMsg);
        m_errorCode = internalCode;
        m_dbid = origin;
    }

    private TunerException(String debugMsg, int internalCode, int origin, String thrower, Throwable exp) {
        // With a cause, the message starts with System.currentTimeMillis(), giving "<millis> :
        // THROWER : text".
        super(System.currentTimeMillis() + m_separetor + thrower + m_separetor + debugMsg, exp);
        m_errorCode = internalCode;
        m_dbid = origin;
    }

    public TunerException(String debugMsg, String thrower) {
        this(debugMsg, TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR, NO_ORIGIN, thrower);
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, thrower + m_separetor + exceptionCreated + debugMsg);
    }

    public TunerException(String debugMsg, int internalCode, String thrower) {
        this(debugMsg, internalCode, NO_ORIGIN, thrower);
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, thrower + m_separetor + exceptionCreated + debugMsg);
    }

    /**
     * Keeps the SQLException's vendor code and message for toXML and does not log; a null
     * SQLException leaves the Oracle code at 0, so toXML omits the Oracle elements.
     */
    public TunerException(String debugMsg, int internalCode, SQLException esql, int origin, String thrower) {
        this(debugMsg, internalCode, origin, thrower, esql);
        if (esql != null) {
            m_oracleErrorCode = esql.getErrorCode();
            m_oracleErrorText = esql.getMessage();
        }
    }

    public TunerException(String debugMsg, Throwable exception, String thrower) {
        this(debugMsg, TunerErrorCodes.EC_INTERNAL_EXPLAIN_ERROR, NO_ORIGIN, thrower, exception);
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST, thrower + m_separetor + exceptionCreated + debugMsg);
        if (exception != null)
            TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINER, exception.getMessage() + exceptionCreated + debugMsg + '\n', exception);
    }

    /**
     * This variant records EC_INTERNAL_EXPAND_DEEP_LEVEL_ERROR whatever internalCode holds, and
     * does not log.
     */
    public TunerException(String debugMsg, String thrower, int internalCode) {
        this(debugMsg, TunerErrorCodes.EC_INTERNAL_EXPAND_DEEP_LEVEL_ERROR, NO_ORIGIN, thrower);
    }

    // create a new explain error out of another one
    protected TunerException(TunerException te) {
        // Copies the four error fields; the superclass part is built by its no-argument
        // constructor.
        m_dbid = te.m_dbid;
        m_errorCode = te.m_errorCode;
        m_oracleErrorCode = te.m_oracleErrorCode;
        m_oracleErrorText = te.m_oracleErrorText;
    }


    /**
     * get the whole Exception object parameters in XML format
     *
     * @return the exception parameters as XML
     */
    public String toXML() {
        // Clients see only three codes: 332 becomes 258, 251 and 258 pass through, and anything
        // else, e.g. the default 262, becomes 331.
        int errCodeToUse = m_errorCode;
        if (m_errorCode == TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_PHISYCAL_EXPLAIN)
            errCodeToUse = TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN;
        else if (m_errorCode != TunerErrorCodes.EC_ORACLE_ERROR &&
                m_errorCode != TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN)
            errCodeToUse = TunerErrorCodes.EC_GENERAL_EXPLAIN_ERROR;

        // The Oracle elements appear only when an Oracle code was captured; the Oracle text is
        // XML-encoded, while the message is placed in CDATA as it is.
        String ret = "<tunerErrorCode>" + errCodeToUse + "</tunerErrorCode>" +
                "<dbId>" + m_dbid + "</dbId>" +
                (m_oracleErrorCode == 0 ? "" :
                        "<oracleErrorCode>" + m_oracleErrorCode + "</oracleErrorCode>" +
                                "<oracleErrorText>" + XMLEncoder.encode(m_oracleErrorText) + "</oracleErrorText>"
                ) +
                "<generalMessage><![CDATA[" + getMessage() + "]]></generalMessage>";
        try {
            // If building the stack trace fails, the description element is left out and the rest
            // of the fragment is still returned.
            ret += "<generalDescription><![CDATA[" + getMessageStackTrace() + "]]></generalDescription>";
        } catch (Exception e) {
            //do nothing
        }

        return ret;

    }


}
