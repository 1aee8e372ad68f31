/*
 * Holds the numeric tuner error codes kept in TunerException and some string message codes.
 * TunerException.toXML reports EC_ORACLE_ERROR and EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN as they
 * are, maps the physical explain code to the plain explain code, and reports every other code as
 * EC_GENERAL_EXPLAIN_ERROR.
 */
package com.sydalia.oracle.tuner.util;

/**
 * This class contain the error codes handled by the
 * tuner's exceptions
 */
public final class TunerErrorCodes {

    public static final int EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN = 258;
    public static final int EC_ORACLE_ERROR_DURING_ORACLE_PHISYCAL_EXPLAIN = 332;
    public static final int EC_ORACLE_ERROR_DURING_PREPARSE = 260;
    public static final int EC_ORACLE_ERROR = 251;
    public static final int EC_INTERNAL_EXPLAIN_ERROR = 262;
    public static final int EC_INTERNAL_EXPAND_DEEP_LEVEL_ERROR = 263;

    public static final int EC_NOT_DML = 307;
    public static final int EC_GENERAL_EXPLAIN_ERROR = 331;

    public static final String TUNER_GENERAL_ERROR_CODE = "5050000";
    public static final String TUNER_GENERAL_MESSAGE_CODE = "5050001";
    public static final String TUNER_GENERAL_ERROR_CODE_WITH_SID = "5050002";
    public static final String TUNER_GENERAL_MESSAGE_CODE_WITH_SID = "5050003";
}
