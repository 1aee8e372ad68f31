/*
 * Holds the constants for the tuner's explain handling, with no behavior of its own. They cover
 * object type codes, leading SQL keywords, statement classification codes, plan operation and
 * option codes, explain mode and parse flags, plan and predicate type markers, plan status letters
 * and error messages.
 */
package com.sydalia.db.tuner;

public class ExplainConsts {
    /**
     * The object type codes are not contiguous, so they cannot be used as positions in a dense
     * array.
     */
    public static final int POT_NEXT_OBJECT = 0;
    public static final int POT_INDEX = 1;
    public static final int POT_TABLE = 2;
    public static final int POT_CLUSTER = 3;
    public static final int POT_VIEW = 4;
    public static final int POT_SYNONYM = 5;
    public static final int POT_SEQUENCE = 6;
    public static final int POT_PROCEDURE = 7;
    public static final int POT_FUNCTION = 8;
    public static final int POT_PACKAGE = 9;
    public static final int POT_PACKAGE_BODY = 11;
    public static final int POT_TRUGGER = 12;
    public static final int POT_TYPE = 12;
    public static final int POT_TYPE_BODY = 14;
    public static final int POT_TABLE_PARTITION = 19;
    public static final int POT_INDEX_PARTITION = 20;
    public static final int POT_LIBRARY = 22;
    public static final int POT_DIRECTORY = 23;
    public static final int POT_QUEUE = 24;
    public static final int POT_JAVA_SOURCE = 28;
    public static final int POT_JAVA_CLASS = 29;
    public static final int POT_JAVA_RESOURCE = 30;
    public static final int POT_INDEXTYPE = 32;
    public static final int POT_OPERATOR = 33;
    public static final int POT_TABLE_SUBPARTITION = 34;
    public static final int POT_INDEX_SUBPARTITION = 35;
    public static final int POT_LOB_PARTITION = 39;
    public static final int POT_LOB_SUBPARTITION = 40;
    public static final int POT_DIMENSION = 43;
    public static final int POT_CONTEXT = 44;
    public static final int POT_RESOURCE_PLAN = 47;
    public static final int POT_CONSUMER_GROUP = 48;
    public static final int POT_SUBSCRIPTION = 51;
    public static final int POT_LOCATION = 52;
    /**
     * These strings spell the leading keywords DmlValidator tests for. It compares its own
     * literals case-insensitively, so changing a value here does not change what it matches.
     */
    public static final String DML_TYPE_SELECT = "SELECT";
    public static final String DML_TYPE_INSERT = "INSERT";
    public static final String DML_TYPE_UPDATE = "UPDATE";
    public static final String DML_TYPE_DELETE = "DELETE";
    public static final String DML_TYPE_WITH = "WITH";
    public static final String DML_TYPE_MERGE = "MERGE";
    public static final String DML_TYPE_VALUES = "VALUES";
    public static final String DML_TYPE_CREATE = "CREATE";
    public static final String DML_TYPE_ALTER = "ALTER";
    public static final String DML_TYPE_REBUILD = "REBUILD";
    /**
     * INDEX and TABLE are tested as a later token after CREATE, and REBUILD after ALTER INDEX,
     * never as the first token.
     */
    public static final String DML_TYPE_CREATE_INDEX = "INDEX";
    public static final String DML_TYPE_CREATE_TABLE = "TABLE";
    /**
     * DmlValidator.getSqlAvailActions returns 0, 1 or 3. 0 and 1 equal NON_DML and
     * DML_EXPLAINABLE, and 3 equals DML_EXPLAINABLE | DML_PARSEABLE.
     */
    public static final int NON_DML = 0;
    public static final int DML_EXPLAINABLE = 1;
    public static final int DML_PARSEABLE = 2;
    public static final String GENERAL_STRING_NULL_VALUE = "NULL";
    public static final String PARALLEL_BASE_VALUE = "BASE_PARALLEL_INDEX";
    public static final int PLAN_OPCODE_INDEX = 28;
    public static final int PLAN_OPCODE_TABLE = 27;
    public static final int PLAN_OPCODE_TABLE_ACCESS_BY_ROWID = 6;
    public static final int PLAN_OPCODE_FILTER_JOIN = 20;
    public static final int UNKNOWN_OPERATION_CODE = 68;
    public static final int PLAN_OPCODE_FAST_DUAL = 151;
    /**
     * UNKNOWN_OPTION_CODE, 999, is larger than every option code listed. UNKNOWN_OPERATION_CODE,
     * 68, falls between the listed operation codes.
     */
    public static final int UNKNOWN_OPTION_CODE = 999;
    public static final int PLAN_OPTION_TABLE_ACCESS_BY_ROWID_ONLY = 2;
    public static final int PLAN_OPTION_FILTER_ACCESS = 25;
    public static final int PLAN_OPTION_INSERT_STATEMENT = 92;
    public static final int PLAN_OPTION_UPDATE_STATEMENT = 93;
    public static final int PLAN_OPTION_DELETE_STATEMENT = 94;
    public static final int PLAN_OPTION_MULTI_INSERT_STATEMENT = 176;
    public static final String SINGLE_EXPLAIN = "S";
    public static final String BATCH_EXPLAIN = "B";
    public static final int EXPLAIN_WITHOUT_PARSE = 0;
    public static final int EXPLAIN_WITH_PARSE = 1;
    /**
     * These markers are char, not String, so they compare with == against a char. The plan status
     * letters below are Strings and need equals.
     */
    public static final char ACTUAL_PLAN_TYPE_C = 'A';
    public static final char ESTIMATED_PLAN_TYPE_C = 'E';
    public static final char PREDICATE_TYPE_C = 'P';
    public static final String PLAN_STATUS_READY = "R";
    public static final String PLAN_STATUS_NEW_ACTUAL = "N";
    public static final String ERROR_NOT_DML = "Not a DML statement.";
    public static final String ERROR_PARSING_ERROR = "Parser error occured.";
}
