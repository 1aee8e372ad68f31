/*
 * Stages tree-root statistics rows in a temporary table and supplies the SQL that moves them into
 * permanent tables. The text from getSqlInsertStatementText inserts one staged row per execution,
 * with values bound by setParameters. The statements from getAdditionalDMLsTexts and
 * getSnapshotTables all read that staged table, so they see only rows inserted before they run.
 * The additional statement copies staged rows as they are into PW_DNTR_TREE_ROOT_S, while the two
 * snapshot statements roll them up into coarser tables with GROUP BY. Each text is shaped by the
 * database type that StsLoaderPW reports: the temporary table name, a NOLOGGING clause and a
 * trailing query hint.
 */
package com.sydalia.shared.dbms.nrt.loader.DN;

import com.sydalia.shared.dbms.nrt.loader.LoadClassInterface;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderPW;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.HashMap;

/**
 * Per-instance state is limited to the snapshot map built at construction; every other text is
 * static and shared by all instances.
 */
public class PW_DNTR_TREE_ROOT_S_f4c358f93f6cbc40 implements LoadClassInterface {

    /**
     * Maps each target table name to an INSERT ... SELECT that aggregates the staged rows. The
     * anonymous HashMap subclass fills it in an instance initializer, so the dialect helpers run
     * again each time an instance is constructed.
     */
    private final HashMap<String, String> m_snapshotMap = new HashMap<String, String>(5) {
        // Needed because the anonymous subclass inherits Serializable from HashMap.
        private static final long serialVersionUID = 1L;

        {
            // Groups by every key column except DNTR_ROOT_PWII_INSTANCE_ID, so staged rows that
            // differ only in instance id merge into one row. Example: two such rows with
            // executions 3 and 5, longest response 1.2 and 4.0, minutes 0.5 and 1 and received
            // times t1 < t2 give executions 8, longest 4.0, minutes 1 and received t1. Sums stay
            // sums, MAX columns keep the largest value, and the received timestamp keeps the
            // earliest.
            put("PW_DNTR_TRANSACTIONS_S", "INSERT INTO PW_DNTR_TRANSACTIONS_S " + getNoLogging() + "(" +
                "DNTR_TIMESTAMP, " +
                "DNTR_RECIEVED_TIMESTAMP, " +
                "DNTR_PWHG_ID, " +
                "DNTR_MINUTES_COUNT_SUM, " +
                "DNTR_ENV_ID, " +
                "DNTR_TECH_CODE, " +
                "DNTR_ROOT_DIM_ID, " +
                "DNTR_APPTIER_ID, " +
                "DNTR_IS_FRONT_END, " +
                "DNTR_RESPONSE_TIME_SUM, " +
                "DNTR_EXECUTIONS_SUM, " +
                "DNTR_URL_DIM_ID, " +
                "DNTR_IS_MULTI_URL, " +
                "DNTR_SLA_RED_SUM, " +
                "DNTR_SLA_YELLOW_SUM, " +
                "DNTR_SLA_GREEN_SUM, " +
                "DNTR_SLA_NONE_SUM, " +
                "DNTR_STALE_EXECUTIONS_SUM, " +
                "DNTR_ACTIVE_EXECUTIONS_SUM, " +
                "DNTR_COMPLETE_RESP_TIME_SUM, " +
                "DNTR_LONGEST_RESPONSE_TIME_MAX, " +
                "DNTR_COMP_DUR_IN_TIMESLICE_SUM, " +
                "DNTR_ACTIVE_SLA_RED_SUM, " +
                "DNTR_ACTIVE_SLA_YELLOW_SUM, " +
                "DNTR_ACTIVE_SLA_GREEN_SUM, " +
                "DNTR_ACTIVE_SLA_NONE_SUM, " +
                "DNTR_COMPLETE_STALE_EXEC_SUM, " +
                "DNTR_COMPLETE_ACTIVE_EXEC_SUM, " +
                "DNTR_ACTIVE_EXEC_FOR_AVG, " +
                "DNTR_ACTIVE_RESTIME_FOR_AVG) " +
                "SELECT " +
                "DNTR_TIMESTAMP, " +
                "MIN(DNTR_RECIEVED_TIMESTAMP), " +
                "DNTR_PWHG_ID, " +
                "MAX(DNTR_MINUTES_COUNT_SUM), " +
                "DNTR_ENV_ID, " +
                "DNTR_TECH_CODE, " +
                "DNTR_ROOT_DIM_ID, " +
                "DNTR_APPTIER_ID, " +
                "DNTR_IS_FRONT_END, " +
                "SUM(DNTR_RESPONSE_TIME_SUM), " +
                "SUM(DNTR_EXECUTIONS_SUM), " +
                "DNTR_URL_DIM_ID, " +
                "DNTR_IS_MULTI_URL, " +
                "SUM(DNTR_SLA_RED_SUM), " +
                "SUM(DNTR_SLA_YELLOW_SUM), " +
                "SUM(DNTR_SLA_GREEN_SUM), " +
                "SUM(DNTR_SLA_NONE_SUM), " +
                "SUM(DNTR_STALE_EXECUTIONS_SUM), " +
                "SUM(DNTR_ACTIVE_EXECUTIONS_SUM), " +
                "SUM(DNTR_COMPLETE_RESP_TIME_SUM), " +
                "MAX(DNTR_LONGEST_RESPONSE_TIME_MAX), " +
                "SUM(DNTR_COMP_DUR_IN_TIMESLICE_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_RED_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_YELLOW_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_GREEN_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_NONE_SUM), " +
                "SUM(DNTR_COMPLETE_STALE_EXEC_SUM), " +
                "SUM(DNTR_COMPLETE_ACTIVE_EXEC_SUM), " +
                "SUM(DNTR_ACTIVE_EXEC_FOR_AVG), " +
                "SUM(DNTR_ACTIVE_RESTIME_FOR_AVG) " +
                "FROM "  + getTempTableName() + " " +
                "GROUP BY DNTR_TIMESTAMP, DNTR_PWHG_ID, DNTR_ENV_ID, DNTR_TECH_CODE, DNTR_ROOT_DIM_ID, " +
                "DNTR_APPTIER_ID, DNTR_IS_FRONT_END, DNTR_URL_DIM_ID, DNTR_IS_MULTI_URL " +
                "ORDER BY DNTR_ROOT_DIM_ID "
                + getOptionFunction());
            // A coarser rollup than the one above: it also drops the root, URL and multi-URL
            // columns from both the column list and the grouping, so all roots of one app tier
            // within a timestamp, group, environment, tech code and front-end flag merge into one
            // row. Unlike the other two statements it has no ORDER BY.
            put("PW_DNTR_APPTIERS_S", "INSERT INTO PW_DNTR_APPTIERS_S " + getNoLogging() + "(" +
                "DNTR_TIMESTAMP, " +
                "DNTR_RECIEVED_TIMESTAMP, " +
                "DNTR_PWHG_ID, " +
                "DNTR_MINUTES_COUNT_SUM, " +
                "DNTR_ENV_ID, " +
                "DNTR_TECH_CODE, " +
                "DNTR_APPTIER_ID, " +
                "DNTR_IS_FRONT_END, " +
                "DNTR_RESPONSE_TIME_SUM, " +
                "DNTR_EXECUTIONS_SUM, " +
                "DNTR_SLA_RED_SUM, " +
                "DNTR_SLA_YELLOW_SUM, " +
                "DNTR_SLA_GREEN_SUM, " +
                "DNTR_SLA_NONE_SUM, " +
                "DNTR_STALE_EXECUTIONS_SUM, " +
                "DNTR_ACTIVE_EXECUTIONS_SUM, " +
                "DNTR_COMPLETE_RESP_TIME_SUM, " +
                "DNTR_LONGEST_RESPONSE_TIME_MAX, " +
                "DNTR_COMP_DUR_IN_TIMESLICE_SUM, " +
                "DNTR_ACTIVE_SLA_RED_SUM, " +
                "DNTR_ACTIVE_SLA_YELLOW_SUM, " +
                "DNTR_ACTIVE_SLA_GREEN_SUM, " +
                "DNTR_ACTIVE_SLA_NONE_SUM, " +
                "DNTR_COMPLETE_STALE_EXEC_SUM, " +
                "DNTR_COMPLETE_ACTIVE_EXEC_SUM, " +
                "DNTR_ACTIVE_EXEC_FOR_AVG, " +
                "DNTR_ACTIVE_RESTIME_FOR_AVG) " +
                "SELECT " +
                "DNTR_TIMESTAMP, " +
                "MIN(DNTR_RECIEVED_TIMESTAMP), " +
                "DNTR_PWHG_ID, " +
                "MAX(DNTR_MINUTES_COUNT_SUM), " +
                "DNTR_ENV_ID, " +
                "DNTR_TECH_CODE, " +
                "DNTR_APPTIER_ID, " +
                "DNTR_IS_FRONT_END, " +
                "SUM(DNTR_RESPONSE_TIME_SUM), " +
                "SUM(DNTR_EXECUTIONS_SUM), " +
                "SUM(DNTR_SLA_RED_SUM), " +
                "SUM(DNTR_SLA_YELLOW_SUM), " +
                "SUM(DNTR_SLA_GREEN_SUM), " +
                "SUM(DNTR_SLA_NONE_SUM), " +
                "SUM(DNTR_STALE_EXECUTIONS_SUM), " +
                "SUM(DNTR_ACTIVE_EXECUTIONS_SUM), " +
                "SUM(DNTR_COMPLETE_RESP_TIME_SUM), " +
                "MAX(DNTR_LONGEST_RESPONSE_TIME_MAX), " +
                "SUM(DNTR_COMP_DUR_IN_TIMESLICE_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_RED_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_YELLOW_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_GREEN_SUM), " +
                "SUM(DNTR_ACTIVE_SLA_NONE_SUM), " +
                "SUM(DNTR_COMPLETE_STALE_EXEC_SUM), " +
                "SUM(DNTR_COMPLETE_ACTIVE_EXEC_SUM), " +
                "SUM(DNTR_ACTIVE_EXEC_FOR_AVG), " +
                "SUM(DNTR_ACTIVE_RESTIME_FOR_AVG) " +
                "FROM " + getTempTableName() + " " +
                "GROUP BY DNTR_TIMESTAMP, DNTR_PWHG_ID, DNTR_ENV_ID, DNTR_TECH_CODE, " +
                " DNTR_APPTIER_ID, DNTR_IS_FRONT_END "
                + getOptionFunction()
            );
        }
    };


    /**
     * Column list for the staging insert, in placeholder order: position 1 is
     * DNTR_RECIEVED_TIMESTAMP, 2 is DNTR_PWHG_ID, 3 is DNTR_TECH_CODE, and so on up to 31.
     * setParameters depends on this order, binding values[i] to position i + 3. Reordering or
     * adding a column here requires the same change there and in the count of question marks.
     */
    private static final String m_SqlInsertTextBody =
        " (DNTR_RECIEVED_TIMESTAMP, " +
        "DNTR_PWHG_ID, " +
        "DNTR_TECH_CODE, " +
        "DNTR_TIMESTAMP, " +
        "DNTR_MINUTES_COUNT_SUM, " +
        "DNTR_ENV_ID, " +
        "DNTR_ROOT_DIM_ID, " +
        "DNTR_ROOT_PWII_INSTANCE_ID, " +
        "DNTR_IS_FRONT_END, " +
        "DNTR_RESPONSE_TIME_SUM, " +
        "DNTR_EXECUTIONS_SUM, " +
        "DNTR_APPTIER_ID, " +
        "DNTR_URL_DIM_ID, " +
        "DNTR_IS_MULTI_URL, " +
        "DNTR_SLA_RED_SUM, " +
        "DNTR_SLA_YELLOW_SUM, " +
        "DNTR_SLA_GREEN_SUM, " +
        "DNTR_SLA_NONE_SUM, " +
        "DNTR_STALE_EXECUTIONS_SUM, " +
        "DNTR_ACTIVE_EXECUTIONS_SUM, " +
        "DNTR_COMPLETE_RESP_TIME_SUM, " +
        "DNTR_LONGEST_RESPONSE_TIME_MAX, " +
        "DNTR_COMP_DUR_IN_TIMESLICE_SUM, " +
        "DNTR_ACTIVE_SLA_RED_SUM, " +
        "DNTR_ACTIVE_SLA_YELLOW_SUM, " +
        "DNTR_ACTIVE_SLA_GREEN_SUM, " +
        "DNTR_ACTIVE_SLA_NONE_SUM, " +
        "DNTR_COMPLETE_STALE_EXEC_SUM, " +
        "DNTR_COMPLETE_ACTIVE_EXEC_SUM, " +
        "DNTR_ACTIVE_EXEC_FOR_AVG, " +
        "DNTR_ACTIVE_RESTIME_FOR_AVG) " +
        "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Copies every staged row, column for column, into PW_DNTR_TREE_ROOT_S in DNTR_ROOT_DIM_ID
     * order. The SELECT list must stay in the same order as the INSERT column list because columns
     * match by position. Being a static initializer, it reads the database type once, when the
     * class is initialized.
     */
    private static final String[] m_AdditionalTexts = {
        "INSERT INTO PW_DNTR_TREE_ROOT_S " + getNoLogging() + "(" +
        "DNTR_TECH_CODE, " +
        "DNTR_TIMESTAMP, " +
        "DNTR_PWHG_ID, " +
        "DNTR_MINUTES_COUNT_SUM, " +
        "DNTR_ENV_ID, " +
        "DNTR_ROOT_DIM_ID, " +
        "DNTR_ROOT_PWII_INSTANCE_ID, " +
        "DNTR_IS_FRONT_END, " +
        "DNTR_RESPONSE_TIME_SUM, " +
        "DNTR_EXECUTIONS_SUM, " +
        "DNTR_APPTIER_ID, " +
        "DNTR_URL_DIM_ID, " +
        "DNTR_IS_MULTI_URL, " +
        "DNTR_SLA_RED_SUM, " +
        "DNTR_SLA_YELLOW_SUM, " +
        "DNTR_SLA_GREEN_SUM, " +
        "DNTR_SLA_NONE_SUM, " +
        "DNTR_RECIEVED_TIMESTAMP, " +
        "DNTR_STALE_EXECUTIONS_SUM, " +
        "DNTR_ACTIVE_EXECUTIONS_SUM, " +
        "DNTR_COMPLETE_RESP_TIME_SUM, " +
        "DNTR_LONGEST_RESPONSE_TIME_MAX, " +
        "DNTR_COMP_DUR_IN_TIMESLICE_SUM, " +
        "DNTR_ACTIVE_SLA_RED_SUM, " +
        "DNTR_ACTIVE_SLA_YELLOW_SUM, " +
        "DNTR_ACTIVE_SLA_GREEN_SUM, " +
        "DNTR_ACTIVE_SLA_NONE_SUM, " +
        "DNTR_COMPLETE_STALE_EXEC_SUM, " +
        "DNTR_COMPLETE_ACTIVE_EXEC_SUM, " +
        "DNTR_ACTIVE_EXEC_FOR_AVG, " +
        "DNTR_ACTIVE_RESTIME_FOR_AVG) " +
        "SELECT " +
            "DNTR_TECH_CODE, " +
            "DNTR_TIMESTAMP, " +
            "DNTR_PWHG_ID, " +
            "DNTR_MINUTES_COUNT_SUM, " +
            "DNTR_ENV_ID, " +
            "DNTR_ROOT_DIM_ID, " +
            "DNTR_ROOT_PWII_INSTANCE_ID, " +
            "DNTR_IS_FRONT_END, " +
            "DNTR_RESPONSE_TIME_SUM, " +
            "DNTR_EXECUTIONS_SUM, " +
            "DNTR_APPTIER_ID, " +
            "DNTR_URL_DIM_ID, " +
            "DNTR_IS_MULTI_URL, " +
            "DNTR_SLA_RED_SUM, " +
            "DNTR_SLA_YELLOW_SUM, " +
            "DNTR_SLA_GREEN_SUM, " +
            "DNTR_SLA_NONE_SUM, " +
            "DNTR_RECIEVED_TIMESTAMP, " +
            "DNTR_STALE_EXECUTIONS_SUM, " +
            "DNTR_ACTIVE_EXECUTIONS_SUM, " +
            "DNTR_COMPLETE_RESP_TIME_SUM, " +
            "DNTR_LONGEST_RESPONSE_TIME_MAX, " +
            "DNTR_COMP_DUR_IN_TIMESLICE_SUM, " +
            "DNTR_ACTIVE_SLA_RED_SUM, " +
            "DNTR_ACTIVE_SLA_YELLOW_SUM, " +
            "DNTR_ACTIVE_SLA_GREEN_SUM, " +
            "DNTR_ACTIVE_SLA_NONE_SUM, " +
            "DNTR_COMPLETE_STALE_EXEC_SUM, " +
            "DNTR_COMPLETE_ACTIVE_EXEC_SUM, " +
            "DNTR_ACTIVE_EXEC_FOR_AVG, " +
            "DNTR_ACTIVE_RESTIME_FOR_AVG " +
        "FROM " + getTempTableName() +
        " ORDER BY DNTR_ROOT_DIM_ID" + getOptionFunction()};

    /**
     * Outside Oracle the name carries the # prefix, which SQL Server treats as a session-local
     * temporary table. On Oracle the plain name is used, and getCreateTemporaryTableText supplies
     * no CREATE statement for it.
     */
    private static String getTempTableName() {
        // The returned type is compared with equals, so a null database type would throw
        // NullPointerException here and in the other two helpers.
        if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
            return "TMP_DNTR_TREE_ROOT_S";
        } else {
            return "#TMP_DNTR_TREE_ROOT_S";
        }
    }

    /**
     * Returns an empty suffix for Oracle and Postgres; for any other type it returns a SQL Server
     * query hint that keeps the cached plan from being recompiled when statistics change. The
     * padding spaces let it be appended directly after ORDER BY or GROUP BY text.
     */
    private static String getOptionFunction() {
        if (StsLoaderPW.getPwDbmsType().equals("oracle") || StsLoaderPW.getPwDbmsType().equals("postgres")) {
            return "";
        } else {
            return " OPTION (KEEPFIXED PLAN) ";
        }
    }

    /**
     * The clause goes between the table name and the column list, so its trailing space keeps it
     * apart from the opening parenthesis. For example, on Oracle the staging insert starts "INSERT
     * INTO TMP_DNTR_TREE_ROOT_S NOLOGGING  (DNTR_RECIEVED_TIMESTAMP".
     */
    private static String getNoLogging() {
        if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
            return "NOLOGGING ";
        } else {
            return "";
        }
    }

    /**
     * Computed once, when the class is initialized, so the database type must already be set by
     * then; later changes to it do not alter this text. Outside Oracle it reads "INSERT INTO
     * #TMP_DNTR_TREE_ROOT_S  (DNTR_RECIEVED_TIMESTAMP, ..." with 31 placeholders.
     */
    private static final String m_SqlInsertText =
        "INSERT INTO " + getTempTableName() + " " + getNoLogging() +
        m_SqlInsertTextBody;


    /**
     * Returns the same shared array for every slice without reading the argument, so any change a
     * caller makes to an element affects all instances.
     */
    public String[] getAdditionalDMLsTexts(long sliceStartTime) {
        return m_AdditionalTexts;
    }


    /**
     * Returns the prebuilt staging insert regardless of the slice start time.
     */
    public String getSqlInsertStatementText(long sliceStartTime) {
        return m_SqlInsertText;
    }


    /**
     * Fixed type label for this loader.
     */
    public String getTableType() {
        return "STATISTICS";
    }

    /**
     * Returns null on Oracle, so no temporary table is created there by this class. Otherwise it
     * builds the # table in SQL Server syntax with the same 31 columns as the staging insert.
     * Because that insert names every column and setParameters binds nulls explicitly, the column
     * defaults here do not apply to its rows: an explicit NULL is stored as NULL.
     */
    public String getCreateTemporaryTableText() {
        if (StsLoaderPW.getPwDbmsType().equals("oracle")) {
            return null;
        }
        return "CREATE TABLE #TMP_DNTR_TREE_ROOT_S "+
        "(DNTR_TECH_CODE VARCHAR(2) ," +
        "DNTR_TIMESTAMP DATETIME ," +
        "DNTR_PWHG_ID SMALLINT ," +
        "DNTR_MINUTES_COUNT_SUM DECIMAL(11,2)  DEFAULT 0.5,"+
        "DNTR_ENV_ID INTEGER  DEFAULT -1,"+
        "DNTR_ROOT_DIM_ID BIGINT ,"+
        "DNTR_ROOT_PWII_INSTANCE_ID INTEGER  DEFAULT -1,"+
        "DNTR_IS_FRONT_END VARCHAR(1)  DEFAULT 'F',"+
        "DNTR_RESPONSE_TIME_SUM DECIMAL(18,3) ,"+
        "DNTR_EXECUTIONS_SUM INTEGER ,"+
        "DNTR_APPTIER_ID INTEGER  DEFAULT -1,"+
        "DNTR_URL_DIM_ID BIGINT  DEFAULT 3837911307449794559,"+
        "DNTR_IS_MULTI_URL VARCHAR(1)  DEFAULT 'F',"+
        "DNTR_SLA_RED_SUM DECIMAL(17,4)  DEFAULT 0,"+
        "DNTR_SLA_YELLOW_SUM DECIMAL(17,4)  DEFAULT 0,"+
        "DNTR_SLA_GREEN_SUM DECIMAL(17,4)  DEFAULT 0,"+
        "DNTR_SLA_NONE_SUM DECIMAL(17,4)  DEFAULT 0,"+
        "DNTR_RECIEVED_TIMESTAMP DATETIME  DEFAULT GETDATE(),"+
        "DNTR_STALE_EXECUTIONS_SUM INTEGER ,"+
        "DNTR_ACTIVE_EXECUTIONS_SUM INTEGER ,"+
        "DNTR_COMPLETE_RESP_TIME_SUM DECIMAL(18,3) ,"+
        "DNTR_LONGEST_RESPONSE_TIME_MAX DECIMAL(18,3) ,"+
        "DNTR_COMP_DUR_IN_TIMESLICE_SUM DECIMAL(18,3) ,"+
        "DNTR_ACTIVE_SLA_RED_SUM INTEGER ,"+
        "DNTR_ACTIVE_SLA_YELLOW_SUM INTEGER ,"+
        "DNTR_ACTIVE_SLA_GREEN_SUM INTEGER ,"+
        "DNTR_ACTIVE_SLA_NONE_SUM INTEGER ,"+
        "DNTR_COMPLETE_STALE_EXEC_SUM INTEGER ,"+
        "DNTR_COMPLETE_ACTIVE_EXEC_SUM INTEGER ,"+
        "DNTR_ACTIVE_EXEC_FOR_AVG INTEGER ,"+
        "DNTR_ACTIVE_RESTIME_FOR_AVG DECIMAL(18,3) )";
    }

    /**
     * Returns the instance's own map rather than a copy, so changes made by a caller persist in
     * this loader.
     */
    public HashMap<String, String> getSnapshotTables() {
        return m_snapshotMap;
    }


    /**
     * Always true for this loader.
     */
    public boolean hasSummary() {
        return true;
    }


    /**
     * Binds placeholders 3 through 31 from values[0] through values[28], so values needs at least
     * 29 entries or an ArrayIndexOutOfBoundsException is thrown. Positions 1 and 2, the received
     * timestamp and group id, are not set here, and every placeholder needs a value before the
     * statement runs. Number parsing failures propagate as exceptions.
     */
    public void setParameters(PreparedStatement ps, String[] values) throws Exception {
        // values[0] through values[11] have no null check: a null passes through as SQL NULL for
        // the string columns, while Integer.parseInt(null) throws NumberFormatException and
        // Long.parseLong(null) throws NumberFormatException.
        ps.setString(3, values[0]);//DNTR_TECH_CODE
        // Converts the slice timestamp text through PsDateFormat; whatever that parse throws
        // propagates to the caller.
        ps.setTimestamp(4, PsDateFormat.parse(values[1]));//DNTR_TIMESTAMP
        // Double.parseDouble(null) throws NullPointerException, so this and the other unchecked
        // numeric columns need non-null input.
        ps.setDouble(5, Double.parseDouble(values[2]));//DNTR_MINUTES_COUNT_SUM
        ps.setInt(6, Integer.parseInt(values[3]));//DNTR_ENV_ID
        ps.setLong(7, Long.parseLong(values[4]));//DNTR_ROOT_DIM_ID
        ps.setInt(8, Integer.parseInt(values[5]));//DNTR_ROOT_PWII_INSTANCE_ID
        ps.setString(9, values[6]);//DNTR_IS_FRONT_END
        ps.setDouble(10, Double.parseDouble(values[7]));//DNTR_RESPONSE_TIME_SUM
        ps.setInt(11, Integer.parseInt(values[8]));//DNTR_EXECUTIONS_SUM
        ps.setInt(12, Integer.parseInt(values[9]));//DNTR_APPTIER_ID
        ps.setLong(13, Long.parseLong(values[10]));//DNTR_URL_DIM_ID
        ps.setString(14, values[11]);//DNTR_IS_MULTI_URL
        // From here on each metric may be null and is then bound as SQL NULL. Fractional columns
        // use Types.DOUBLE and count columns use Types.NUMERIC. Example: values[12] = "2.5" binds
        // 2.5 at position 15, while null binds NULL there.
        if(values[12] != null) {
            ps.setDouble(15, Double.parseDouble(values[12]));//DNTR_SLA_RED_SUM
        } else {
            ps.setNull(15, Types.DOUBLE);
        }

        if(values[13] != null) {
            ps.setDouble(16, Double.parseDouble(values[13]));//DNTR_SLA_YELLOW_SUM
        } else {
            ps.setNull(16, Types.DOUBLE);
        }

        if(values[14] != null) {
            ps.setDouble(17, Double.parseDouble(values[14]));//DNTR_SLA_GREEN_SUM
        } else {
            ps.setNull(17, Types.DOUBLE);
        }

        if(values[15] != null) {
            ps.setDouble(18, Double.parseDouble(values[15]));//DNTR_SLA_NONE_SUM
        } else {
            ps.setNull(18, Types.DOUBLE);
        }

        // Counts go through Integer.parseInt, so text such as "3.0" or a value above 2147483647
        // throws NumberFormatException instead of being stored.
        if(values[16] != null) {
            ps.setInt(19, Integer.parseInt(values[16]));//DNTR_STALE_EXECUTIONS_SUM
        } else {
            ps.setNull(19, Types.NUMERIC);
        }

        if(values[17] != null) {
            ps.setInt(20, Integer.parseInt(values[17]));//DNTR_ACTIVE_EXECUTIONS_SUM
        } else {
            ps.setNull(20, Types.NUMERIC);
        }

        if(values[18] != null) {
            ps.setDouble(21, Double.parseDouble(values[18]));//DNTR_COMPLETE_RESP_TIME_SUM
        } else {
            ps.setNull(21, Types.DOUBLE);
        }

        if(values[19] != null) {
            ps.setDouble(22, Double.parseDouble(values[19]));//DNTR_LONGEST_RESPONSE_TIME_MAX
        } else {
            ps.setNull(22, Types.DOUBLE);
        }

        if(values[20] != null) {
            ps.setDouble(23, Double.parseDouble(values[20]));//DNTR_COMP_DUR_IN_TIMESLICE_SUM
        } else {
            ps.setNull(23, Types.DOUBLE);
        }

        if(values[21] != null) {
            ps.setInt(24, Integer.parseInt(values[21]));//DNTR_ACTIVE_SLA_RED_SUM
        } else {
            ps.setNull(24, Types.NUMERIC);
        }

        if(values[22] != null) {
            ps.setInt(25, Integer.parseInt(values[22]));//DNTR_ACTIVE_SLA_YELLOW_SUM
        } else {
            ps.setNull(25, Types.NUMERIC);
        }

        if(values[23] != null) {
            ps.setInt(26, Integer.parseInt(values[23]));//DNTR_ACTIVE_SLA_GREEN_SUM
        } else {
            ps.setNull(26, Types.NUMERIC);
        }

        if(values[24] != null) {
            ps.setInt(27, Integer.parseInt(values[24]));//DNTR_ACTIVE_SLA_NONE_SUM
        } else {
            ps.setNull(27, Types.NUMERIC);
        }

        if(values[25] != null) {
            ps.setInt(28, Integer.parseInt(values[25]));//DNTR_COMPLETE_STALE_EXEC_SUM
        } else {
            ps.setNull(28, Types.NUMERIC);
        }

        if(values[26] != null) {
            ps.setInt(29, Integer.parseInt(values[26]));//DNTR_COMPLETE_ACTIVE_EXEC_SUM
        } else {
            ps.setNull(29, Types.NUMERIC);
        }

        if(values[27] != null) {
            ps.setInt(30, Integer.parseInt(values[27]));//DNTR_ACTIVE_EXEC_FOR_AVG
        } else {
            ps.setNull(30, Types.NUMERIC);
        }

        // The last placeholder, 31, takes values[28], the last value read; the column order in
        // m_SqlInsertTextBody has to keep ending with DNTR_ACTIVE_RESTIME_FOR_AVG for this to line
        // up.
        if(values[28] != null) {
            ps.setDouble(31, Double.parseDouble(values[28]));//DNTR_ACTIVE_RESTIME_FOR_AVG
        } else {
            ps.setNull(31, Types.DOUBLE);
        }

    }
}
