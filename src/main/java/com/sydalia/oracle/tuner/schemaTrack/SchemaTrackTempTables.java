/*
 * Stages schema metadata records, given as string arrays, into five temp tables by binding them to
 * batched inserts on one database layer, and looks up missing tablespace and index details through
 * a second, production layer. For each object a caller runs insertIntoOROB first, which remembers
 * the object's id, name, times and namespace; the table, column and constraint inserts that follow
 * bind that remembered id as their parent. Column names build up in a buffer until getColumnList
 * drains it. Each insert only adds to a JDBC batch and raises a per-table flag; executeBatches or
 * clearBatches hand the flags to the layer and store what it returns, and cleanup closes all seven
 * statements.
 */
package com.sydalia.oracle.tuner.schemaTrack;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * Instances keep the last object record's fields between calls, so the records of one object must
 * not interleave with those of another.
 */
public final class SchemaTrackTempTables {

    /**
     * Logs failures at FINE before rethrowing them, and logs warnings when a production lookup
     * finds no row.
     */
    private Logger stLogger = null;

    /**
     * Layer that prepared the five temp-table insert statements; getPwDbLayer also returns it.
     */
    private final SchemaTrackDbLayer pwStdl;

    /**
     * Layer of the production database, used only for the tablespace and index-owner lookups.
     */
    private final SchemaTrackDbLayer prodStdl;

    /**
     * Built once as the sid followed by the host in parentheses; e.g. sid "S1" and host "h" give
     * "S1(h)".
     */
    private final String databaseId;

    /**
     * This field and the seven below it are overwritten by each insertIntoOROB call and describe
     * the most recent object record.
     */
    private String objName;

    private String objOwner;

    /**
     * Also bound as the parent id by insertIntoORAT, insertIntoORTC and insertIntoORCN, so it must
     * be set by insertIntoOROB before they run.
     */
    private String objId;

    private String objType;

    /**
     * Holds the raw sample time with ".0" appended.
     */
    private String sampleTime;

    private String isNew;

    private String ddlTime;

    private String nameSpace;

    /**
     * Accumulates column names from insertIntoORTC; it is null until the first column arrives and
     * is reset to null by getColumnList.
     */
    private StringBuffer columnList;

    /**
     * Object types whose namespace insertIntoOROB stores as TABLE.
     */
    private final HashSet nameSpaceTable = new HashSet();

    private final HashSet nameSpacebody = new HashSet();

    /**
     * The five insert statements are prepared on pwStdl in the constructor; this class only ever
     * calls addBatch on them.
     */
    private final PreparedStatement pIsrtOROB;

    private final PreparedStatement pIsrtORAT;

    private final PreparedStatement pIsrtORTC;

    private final PreparedStatement pIsrtORIN;

    private final PreparedStatement pIsrtORCN;

    /**
     * Finds the owner and object name by object number on the production side; insertIntoORIN uses
     * it when the record lacks them.
     */
    private final PreparedStatement pGetProdIndexData;

    /**
     * Finds the tablespace name and block size by tablespace number; both insertIntoORAT and
     * insertIntoORIN use it, each rebinding parameter 1 before executing.
     */
    private final PreparedStatement pGetProdTableSpaceData;

    /**
     * Each flag turns true once its statement has a batched row and is replaced by whatever the
     * layer returns from executeBatches or clearBatches.
     */
    private boolean isInsertedOROB = false;

    private boolean isInsertedORAT = false;

    private boolean isInsertedORTC = false;

    private boolean isInsertedORIN = false;

    private boolean isInsertedORCN = false;

    /**
     * Bit masks tested against the parsed defer field in insertIntoORCN; each bit decides one of
     * the deferrable, deferred, validated, generated and bad columns.
     */
    static final int DEFERRABLE = 1;

    static final int DEFERRED = 2;

    static final int VALIDATED = 4;

    static final int GENERATED = 8;

    static final int BAD = 16;

    /**
     * Prepares all seven statements at once; each stays open until cleanup.
     */
    public SchemaTrackTempTables(SchemaTrackDbLayer pwStdl, SchemaTrackDbLayer prodStdl,
            String prpHostName, String prpSidName, Logger myLogger) {

        this.stLogger = myLogger;
        this.pwStdl = pwStdl;
        this.prodStdl = prodStdl;
        this.databaseId = prpSidName + "(" + prpHostName + ")";

        // Types listed here share the table namespace and are stored as TABLE; e.g. SYNONYM
        // becomes TABLE.
        this.nameSpaceTable.add("TABLE");
        this.nameSpaceTable.add("VIEW");
        this.nameSpaceTable.add("SEQUENCE");
        this.nameSpaceTable.add("SYNONYM");
        this.nameSpaceTable.add("PROCEDURE");
        this.nameSpaceTable.add("FUNCTION");
        this.nameSpaceTable.add("PACKAGE");
        this.nameSpaceTable.add("TYPE");

        // Bodies are grouped into a separate BODY namespace.
        this.nameSpacebody.add("PACKAGE BODY");
        this.nameSpacebody.add("TYPE BODY");

        // Eight bind positions, filled by insertIntoOROB from an eight-field record.
        this.pIsrtOROB = pwStdl.prepareStatement(
                "insert into PS_OROB_OBJECTS_TEMP ( "
                        + " OROB_OBJECT_NAME, OROB_SAMPLE_TIME, OROB_OWNER, OROB_OBJECT_TYPE, OROB_OBJECT_ID, "
                        + " OROB_IS_NEW, OROB_LAST_DDL_TIME, OROB_OBJECT_NAMESPACE) values (?, ?, ?, ?, ?, ?, ?, ?)");

        // Eighteen positions; position 1 takes the remembered objId rather than a field of the
        // ORAT record.
        this.pIsrtORAT = pwStdl.prepareStatement(
                "insert into PS_ORAT_ALL_TABLES_TEMP ( "
                        + " ORAT_OBJECT_ID, ORAT_COLUMNS_NO, ORAT_CLUSTER_OBJECT_ID, ORAT_PCT_FREE, "
                        + " ORAT_PCT_USED, ORAT_INI_TRANS, ORAT_MAX_TRANS, ORAT_LOGGING, ORAT_BACKED_UP, "
                        + " ORAT_DEGREE, ORAT_CACHE, ORAT_TABLE_LOCK, ORAT_PARTITIONED, ORAT_TEMPORARY, "
                        + " ORAT_NESTED, ORAT_LAST_ANALYZED, ORAT_TABLESPACE_NAME, ORAT_BLOCK_SIZE) values "
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        // Eleven positions; position 1 again takes the remembered objId.
        this.pIsrtORTC = pwStdl.prepareStatement(
                "insert into PS_ORTC_TAB_COLUMNS_TEMP ( "
                        + " ORTC_OBJECT_ID, ORTC_COLUMN_NAME, ORTC_COLUMN_POSITION, ORTC_DATA_TYPE, "
                        + " ORTC_DATA_TYPE_MOD, ORTC_TYPE_PREDEFINED, ORTC_DATA_LENGTH, "
                        + " ORTC_DATA_PRECISION, ORTC_DATA_SCALE, ORTC_NULLABLE, ORTC_CHARACTER_SET_NAME) values "
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        // Twenty-three positions; insertIntoORIN binds the column list at position 18 and the last
        // DDL time at position 19, out of field order.
        this.pIsrtORIN = pwStdl.prepareStatement(
                "insert into PS_ORIN_INDEXES_TEMP ( "
                        + " ORIN_OBJECT_ID, "
                        + " ORIN_COLUMNS_NO, ORIN_INDEXED_OBJECT_ID, ORIN_INDEX_TYPE,"
                        + " ORIN_UNIQUENESS, "
                        + " ORIN_COMPRESSION, ORIN_PREFIX_LENGTH, ORIN_INI_TRANS,"
                        + " ORIN_MAX_TRANS, "
                        + " ORIN_PCT_FREE, ORIN_LOGGING, ORIN_INDEX_STATUS, ORIN_DEGREE,"
                        + " ORIN_PARTITIONED, "
                        + " ORIN_TEMPORARY, ORIN_GENERATED, ORIN_LAST_ANALYZED, ORIN_COLUMN_LIST,"
                        + " ORIN_LAST_DDL_TIME, "
                        + " ORIN_INDEX_OWNER, ORIN_INDEX_NAME, ORIN_TABLESPACE_NAME, "
                        + "ORIN_BLOCK_SIZE)" + "values "
                        + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        // Fourteen positions; the status, flag columns and constraint name are derived from
        // numeric fields rather than copied.
        this.pIsrtORCN = pwStdl.prepareStatement(
                "insert into PS_ORCN_CONSTRAINTS_TEMP ( "
                        + " ORCN_TAB_OBJECT_ID, ORCN_CONSTRAINT_ID, ORCN_LAST_DDL_TIME, ORCN_COLS, "
                        + " ORCN_TYPE, ORCN_STATUS, ORCN_DEFERRABLE, ORCN_DEFERRED, ORCN_VALIDATED, "
                        + " ORCN_GENERATED, ORCN_BAD, ORCN_R_TAB_OBJECT_ID, ORCN_R_CONSTRAINT_ID, "
                        + "ORCN_CONSTRAINT_NAME)" + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        // The parameter is a tablespace number; callers read the name from column 1 and the block
        // size from column 2.
        this.pGetProdTableSpaceData =
            prodStdl.prepareStatement("Select   NAME, BLOCKSIZE from SYS.TS$ where TS# = ? ");
        // Joins the object and user tables on owner number, filtered by type# = 1 and the given
        // object number; column 1 is the owner, column 2 the object name.
        this.pGetProdIndexData =
            prodStdl.prepareStatement("Select   u.name owner, o.name object_name from "
                                      + "SYS.OBJ$ o, SYS.USER$"
                                      + " u where o.owner# = u.user# "
                                      + "\tand o.type# = 1" + "\tand o.obj# = ?");

    }

    /**
     * Closes each statement through the layer that prepared it: the inserts via pwStdl and the two
     * lookups via prodStdl.
     */
    public void cleanup() {

        pwStdl.closeStatement(pIsrtOROB);
        pwStdl.closeStatement(pIsrtORAT);
        pwStdl.closeStatement(pIsrtORTC);
        pwStdl.closeStatement(pIsrtORIN);
        pwStdl.closeStatement(pIsrtORCN);
        prodStdl.closeStatement(pGetProdIndexData);
        prodStdl.closeStatement(pGetProdTableSpaceData);
    }


    /**
     * Hands each table's flag and statement to the layer in a fixed order: objects, tables,
     * columns, indexes, constraints. The returned value replaces the flag.
     */
    public void executeBatches() {
        this.isInsertedOROB =
            pwStdl.executeBatchForInserts(this.isInsertedOROB, "PS_OROB_OBJECTS_TEMP",
                pIsrtOROB);
        this.isInsertedORAT =
            pwStdl.executeBatchForInserts(this.isInsertedORAT, "PS_ORAT_ALL_TABLES_TEMP",
                pIsrtORAT);
        this.isInsertedORTC =
            pwStdl.executeBatchForInserts(this.isInsertedORTC,
                "PS_ORTC_TAB_COLUMNS_TEMP", pIsrtORTC);
        this.isInsertedORIN =
            pwStdl.executeBatchForInserts(this.isInsertedORIN, "PS_ORIN_INDEXES_TEMP",
                pIsrtORIN);
        this.isInsertedORCN =
            pwStdl.executeBatchForInserts(this.isInsertedORCN,
                "PS_ORCN_CONSTRAINTS_TEMP", pIsrtORCN);
    }

    /**
     * Discards the pending batched rows through the layer, table by table, and stores each
     * returned value as the new flag.
     */
    public void clearBatches() {
        this.isInsertedOROB =
            pwStdl.clearBatchForInserts("PS_OROB_OBJECTS_TEMP", pIsrtOROB);
        this.isInsertedORAT =
            pwStdl.clearBatchForInserts("PS_ORAT_ALL_TABLES_TEMP", pIsrtORAT);
        this.isInsertedORTC =
            pwStdl.clearBatchForInserts("PS_ORTC_TAB_COLUMNS_TEMP", pIsrtORTC);
        this.isInsertedORIN =
            pwStdl.clearBatchForInserts("PS_ORIN_INDEXES_TEMP", pIsrtORIN);
        this.isInsertedORCN =
            pwStdl.clearBatchForInserts("PS_ORCN_CONSTRAINTS_TEMP", pIsrtORCN);
    }

    /**
     * Fields 0 to 6 hold name, sample time, owner, type, object id, is-new flag and last DDL time.
     * It must run before the table, column and constraint inserts of the same object, because they
     * bind the objId set here.
     */
    public void insertIntoOROB(String[] values) {
        if (values.length != 8) {
            throw new PssInspectRunTimeException("Wrong number of fields in record: Recieved " + values.length
                                                 + ", Should be 8.");
        }

        try {
            // Remembers the record so that the getters and later inserts for the same object can
            // use it.
            this.objName = values[0];
            // adding the ".0" is for converting to oracle date for the insert.
            this.sampleTime = values[1] + ".0";
            this.objOwner = values[2];
            this.objType = values[3];
            this.objId = values[4];
            this.isNew = values[5];
            // Takes the same suffix as sampleTime; e.g. a raw time "T" is bound as "T.0".
            this.ddlTime = values[6] + ".0";

            pwStdl.setStringBindVar(pIsrtOROB, 1, values[0]);
            pwStdl.setDateBindVar(pIsrtOROB, 2, this.sampleTime);
            pwStdl.setStringBindVar(pIsrtOROB, 3, values[2]);
            pwStdl.setStringBindVar(pIsrtOROB, 4, values[3]);
            // The object id and the is-new flag are bound as integers from their string form.
            pwStdl.setIntegerBindVar(pIsrtOROB, 5, values[4]);
            pwStdl.setIntegerBindVar(pIsrtOROB, 6, values[5]);
            pwStdl.setDateBindVar(pIsrtOROB, 7, this.ddlTime);

            /**
             * Object types sharing the table namespace are stored as TABLE,
             * package and type bodies as BODY, all others keep their own type.
             */
            if (this.nameSpaceTable.contains(values[3])) {
                pwStdl.setStringBindVar(pIsrtOROB, 8, "TABLE");
                this.nameSpace = "TABLE";
            } else if (this.nameSpacebody.contains(values[3])) {
                pwStdl.setStringBindVar(pIsrtOROB, 8, "BODY");
                this.nameSpace = "BODY";
            } else {
                pwStdl.setStringBindVar(pIsrtOROB, 8, values[3]);
                this.nameSpace = values[3];
            }

            // Only adds the row to the batch; it reaches the table when executeBatches runs.
            pIsrtOROB.addBatch();
            this.isInsertedOROB = true;
        } catch (SQLException e) {
            stLogger.log(
                Level.FINE,
                "5001031",
                "Failed inserting to %s Temp Table.",
                new Object[]{"PS_OROB_OBJECTS_TEMP"}, e);

            throw new PssInspectRunTimeException("Failed inserting to "
                                                 + "PS_OROB_OBJECTS_TEMP"
                                                 + " Temp Table. Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Expects 19 fields and binds the objId left by the last insertIntoOROB as the table's id;
     * fields 13 to 15 go to positions 14 to 16, and fields 16 to 18 drive the tablespace columns.
     */
    public void insertIntoORAT(String[] values) {
        if (values.length != 19) {
            throw new PssInspectRunTimeException("Wrong number of fields in record: Recieved " + values.length
                                                 + ", Should be 19.");
        }

        try {
            pwStdl.setIntegerBindVar(pIsrtORAT, 1, this.objId);
            pwStdl.setIntegerBindVar(pIsrtORAT, 2, values[0]);
            pwStdl.setStringBindVar(pIsrtORAT, 3, values[1]);
            pwStdl.setIntegerBindVar(pIsrtORAT, 4, values[2]);
            pwStdl.setIntegerBindVar(pIsrtORAT, 5, values[3]);
            pwStdl.setIntegerBindVar(pIsrtORAT, 6, values[4]);
            pwStdl.setIntegerBindVar(pIsrtORAT, 7, values[5]);
            pwStdl.setStringBindVar(pIsrtORAT, 8, values[6]);
            pwStdl.setStringBindVar(pIsrtORAT, 9, values[7]);
            pwStdl.setStringBindVar(pIsrtORAT, 10, values[8]);
            pwStdl.setStringBindVar(pIsrtORAT, 11, values[9]);
            pwStdl.setStringBindVar(pIsrtORAT, 12, values[10]);
            pwStdl.setStringBindVar(pIsrtORAT, 13, values[11]);
            pwStdl.setStringBindVar(pIsrtORAT, 14, values[13]);
            pwStdl.setStringBindVar(pIsrtORAT, 15, values[14]);
            pwStdl.setDateBindVar(pIsrtORAT, 16, values[15]);

            // The tablespace columns are filled only when the partitioned field is "NO" and the
            // tablespace id in field 16 is not "-1"; otherwise both bind null. E.g. partitioned
            // "YES" gives a null name and size whatever field 16 holds.
            if (values[11].equals("NO") && !values[16].equals("-1")) {
                // When the record carries both name and block size they are used directly; if
                // either is null, both come from the production lookup by field 16.
                if (values[17] != null && values[18] != null) {

                    // using the tablespace values from the record.
                    pwStdl.setStringBindVar(pIsrtORAT, 17, values[17]);
                    pwStdl.setIntegerBindVar(pIsrtORAT, 18, values[18]);
                } else {
                    // looking up the tablespace info in the production database.
                    this.prodStdl.setIntegerBindVar(pGetProdTableSpaceData, 1, values[16]);
                    ResultSet rs = pGetProdTableSpaceData.executeQuery();
                    if (rs.next()) {
                        pwStdl.setStringBindVar(pIsrtORAT, 17, rs.getString(1));
                        pwStdl.setIntegerBindVar(pIsrtORAT, 18, rs.getString(2));
                    } else {
                        pwStdl.setStringBindVar(pIsrtORAT, 17, null);
                        pwStdl.setIntegerBindVar(pIsrtORAT, 18, null);
                        stLogger.warning(
                            "5001032",
                            "Failed finding tablespace info by tablespace id: %s for object: %s.",
                            new Object[]{values[16], this.objId});
                    }
                    rs.close();
                }
            } else {
                pwStdl.setStringBindVar(pIsrtORAT, 17, null);
                pwStdl.setIntegerBindVar(pIsrtORAT, 18, null);
            }

            pIsrtORAT.addBatch();
            this.isInsertedORAT = true;
        } catch (SQLException e) {
            stLogger.log(
                Level.FINE,
                "5001031",
                "Failed inserting to %s Temp Table.",
                new Object[]{"PS_ORAT_ALL_TABLES_TEMP"}, e);

            throw new PssInspectRunTimeException("Failed inserting to "
                                                 + "PS_ORAT_ALL_TABLES_TEMP"
                                                 + ". Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Expects 11 fields and binds the remembered objId as the owning table; field 10 goes to the
     * character set column at position 11.
     */
    public void insertIntoORTC(String[] values) {
        if (values.length != 11) {
            throw new PssInspectRunTimeException("Wrong number of fields in record: Recieved " + values.length
                                                 + ", Should be 11.");
        }

        try {
            pwStdl.setIntegerBindVar(pIsrtORTC, 1, this.objId);
            pwStdl.setStringBindVar(pIsrtORTC, 2, values[0]);
            pwStdl.setIntegerBindVar(pIsrtORTC, 3, values[1]);
            pwStdl.setStringBindVar(pIsrtORTC, 4, values[2]);
            pwStdl.setStringBindVar(pIsrtORTC, 5, values[3]);
            pwStdl.setStringBindVar(pIsrtORTC, 6, values[4]);
            pwStdl.setIntegerBindVar(pIsrtORTC, 7, values[5]);
            pwStdl.setIntegerBindVar(pIsrtORTC, 8, values[6]);
            pwStdl.setIntegerBindVar(pIsrtORTC, 9, values[7]);
            pwStdl.setStringBindVar(pIsrtORTC, 10, values[8]);
            pwStdl.setStringBindVar(pIsrtORTC, 11, values[10]);

            // Created lazily, so getColumnList returns null when no column was inserted since the
            // last drain.
            if (this.columnList == null) {
                this.columnList = new StringBuffer();
            }
            // Each name is prefixed by a newline, so columns A then B give "\nA\nB", with a
            // leading newline.
            this.columnList.append("\n").append(values[0]);

            pIsrtORTC.addBatch();
            this.isInsertedORTC = true;
        } catch (SQLException e) {
            stLogger.log(
                Level.FINE,
                "5001031",
                "Failed inserting to %s Temp Table.",
                new Object[]{"PS_ORTC_TAB_COLUMNS_TEMP"}, e);

            throw new PssInspectRunTimeException("Failed inserting to "
                                                 + "PS_ORTC_TAB_COLUMNS_TEMP"
                                                 + ". Error message: " + e.getMessage(), e);
        }

    }

    /**
     * Expects 24 fields and, unlike the other child inserts, binds its own object id from field 0
     * rather than objId. Positions 17 and 19 take the dates from fields 16 and 17.
     */
    public void insertIntoORIN(String[] values) {
        if (values.length != 24) {
            throw new PssInspectRunTimeException("Wrong number of fields in record: Recieved " + values.length
                                                 + ", Should be 24.");
        }

        try {
            pwStdl.setIntegerBindVar(pIsrtORIN, 1, values[0]);
            pwStdl.setIntegerBindVar(pIsrtORIN, 2, values[1]);
            pwStdl.setIntegerBindVar(pIsrtORIN, 3, values[2]);
            pwStdl.setStringBindVar(pIsrtORIN, 4, values[3]);
            pwStdl.setStringBindVar(pIsrtORIN, 5, values[4]);
            pwStdl.setStringBindVar(pIsrtORIN, 6, values[5]);
            pwStdl.setIntegerBindVar(pIsrtORIN, 7, values[6]);
            pwStdl.setIntegerBindVar(pIsrtORIN, 8, values[7]);
            pwStdl.setIntegerBindVar(pIsrtORIN, 9, values[8]);
            pwStdl.setIntegerBindVar(pIsrtORIN, 10, values[9]);
            pwStdl.setStringBindVar(pIsrtORIN, 11, values[10]);
            pwStdl.setStringBindVar(pIsrtORIN, 12, values[11]);
            pwStdl.setStringBindVar(pIsrtORIN, 13, values[12]);
            pwStdl.setStringBindVar(pIsrtORIN, 14, values[13]);
            pwStdl.setStringBindVar(pIsrtORIN, 15, values[14]);
            pwStdl.setStringBindVar(pIsrtORIN, 16, values[15]);
            pwStdl.setDateBindVar(pIsrtORIN, 17, values[16]);
            pwStdl.setDateBindVar(pIsrtORIN, 19, values[17]);

            String indexName;

            // Owner and name come from fields 19 and 20 unless either holds the marker "notFound";
            // then both come from the production lookup by the index's object id in field 0.
            if (!values[19].equals("notFound") && !values[20].equals("notFound")) {
                pwStdl.setStringBindVar(pIsrtORIN, 20, values[19]);
                pwStdl.setStringBindVar(pIsrtORIN, 21, values[20]);
                indexName = values[20];
            } else {
                this.prodStdl.setIntegerBindVar(pGetProdIndexData, 1, values[0]);
                ResultSet rs = pGetProdIndexData.executeQuery();
                if (rs.next()) {
                    pwStdl.setStringBindVar(pIsrtORIN, 20, rs.getString(1));
                    pwStdl.setStringBindVar(pIsrtORIN, 21, rs.getString(2));
                    indexName = rs.getString(2);
                } else {
                    stLogger.warning(
                        "5001033",
                        "Failed finding index info by object id: %s.",
                        new Object[]{values[0]});
                    pwStdl.setStringBindVar(pIsrtORIN, 20, null);
                    pwStdl.setStringBindVar(pIsrtORIN, 21, null);
                    indexName = "";
                }
                rs.close();
            }
            // A column list longer than 1333 characters is cut to its first 1333; e.g. a
            // 1400-character list keeps characters 0 to 1332. Null passes through unchanged.
            String columnList = values[18];
            if (columnList != null && columnList.length() > 1333) {
                columnList = columnList.substring(0, 1333);
            }
            pwStdl.setStringBindVar(pIsrtORIN, 18, columnList);

            // Follows the same tablespace rule as insertIntoORAT, here with the partitioned flag
            // in field 13, the tablespace id in field 21, and the record's own name and size in
            // fields 22 and 23.
            if (values[13].equals("NO") && !values[21].equals("-1")) {
                if (values[22] != null && values[23] != null) {

                    // using the tablespace values from the record.
                    pwStdl.setStringBindVar(pIsrtORIN, 22, values[22]);
                    pwStdl.setIntegerBindVar(pIsrtORIN, 23, values[23]);
                } else {
                    // looking up the tablespace info in the production database.
                    this.prodStdl.setIntegerBindVar(pGetProdTableSpaceData, 1, values[21]);
                    ResultSet rs = pGetProdTableSpaceData.executeQuery();
                    if (rs.next()) {
                        pwStdl.setStringBindVar(pIsrtORIN, 22, rs.getString(1));
                        pwStdl.setIntegerBindVar(pIsrtORIN, 23, rs.getString(2));
                    } else {
                        // The warning names this.objId, the last object from insertIntoOROB, while
                        // the lookup used field 21.
                        stLogger.warning(
                            "5001032",
                            "Failed finding tablespace info by tablespace id: %s for object: %s.",
                            new Object[]{values[21], this.objId});
                        pwStdl.setStringBindVar(pIsrtORIN, 22, null);
                        pwStdl.setIntegerBindVar(pIsrtORIN, 23, null);
                    }
                    rs.close();
                }
            } else {
                pwStdl.setStringBindVar(pIsrtORIN, 22, null);
                pwStdl.setIntegerBindVar(pIsrtORIN, 23, null);
            }

            pIsrtORIN.addBatch();
            this.isInsertedORIN = true;
        } catch (SQLException e) {
            stLogger.log(
                Level.FINE,
                "5001031",
                "Failed inserting to %s Temp Table.",
                new Object[]{"PS_ORIN_INDEXES_TEMP"}, e);

            throw new PssInspectRunTimeException("Failed inserting to "
                                                 + "PS_ORIN_INDEXES_TEMP"
                                                 + ". Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Insert into Constraint information
     */
    public void insertIntoORCN(String[] values) {

        // Expects 8 fields: constraint id, last DDL time, the ORCN_COLS value, type code, enabled
        // flag, defer bits, and the referenced table and constraint ids. The three codes are
        // parsed before the try, so a non-numeric one throws NumberFormatException, which the
        // SQLException handler does not catch.
        if (values.length != 8) {
            throw new PssInspectRunTimeException("Wrong number of fields in record: Recieved " + values.length
                                                 + ", Should be 8.");
        }

        // Assume NOT DEFERRED if nothing in the field.
        int defer;
        if (values[5] != null) {
            defer = Integer.parseInt(values[5]);
        } else {
            defer = 0;
        }

        int enabled;
        // assume enabled if nothing in the field.
        if (values[4] != null) {
            enabled = Integer.parseInt(values[4]);
        } else {
            enabled = -1;
        }

        // A null type gives 0, which falls to the Undefined name in the switch below.
        int type;
        if (values[3] != null) {
            type = Integer.parseInt(values[3]);
        } else {
            type = 0;
        }

        try {
            // The owning table is the objId from the last insertIntoOROB.
            pwStdl.setIntegerBindVar(pIsrtORCN, 1, this.objId);
            pwStdl.setIntegerBindVar(pIsrtORCN, 2, values[0]);
            pwStdl.setDateBindVar(pIsrtORCN, 3, values[1]);
            pwStdl.setIntegerBindVar(pIsrtORCN, 4, values[2]);
            pwStdl.setIntegerBindVar(pIsrtORCN, 5, values[3]);

            // A view check constraint is always reported as enabled;
            // any other constraint is disabled only when its enabled field is 0.
            if (type == 5) // check view constraint,
                pwStdl.setStringBindVar(pIsrtORCN, 6, "ENABLED"); // always enabled
            else if (enabled == 0)
                pwStdl.setStringBindVar(pIsrtORCN, 6, "DISABLED");
            else
                pwStdl.setStringBindVar(pIsrtORCN, 6, "ENABLED"); // else it is enabled

            // Each bit of defer sets one column on its own; e.g. defer 5 (bits 1 and 4) gives
            // DEFERRABLE, IMMEDIATE, VALIDATED, USER NAME and a null bad column.
            if ((defer & DEFERRABLE) == DEFERRABLE)
                pwStdl.setStringBindVar(pIsrtORCN, 7, "DEFERRABLE");
            else
                pwStdl.setStringBindVar(pIsrtORCN, 7, "NOT DEFERRABLE");

            if ((defer & DEFERRED) == DEFERRED)
                pwStdl.setStringBindVar(pIsrtORCN, 8, "DEFERRED");
            else
                pwStdl.setStringBindVar(pIsrtORCN, 8, "IMMEDIATE");

            if ((defer & VALIDATED) == VALIDATED)
                pwStdl.setStringBindVar(pIsrtORCN, 9, "VALIDATED");
            else
                pwStdl.setStringBindVar(pIsrtORCN, 9, "NOT VALIDATED");

            if ((defer & GENERATED) == GENERATED)
                pwStdl.setStringBindVar(pIsrtORCN, 10, "GENERATED NAME");
            else
                pwStdl.setStringBindVar(pIsrtORCN, 10, "USER NAME");

            // Only the bad column binds null when its bit is clear; the other four always get a
            // word.
            if ((defer & BAD) == BAD)
                pwStdl.setStringBindVar(pIsrtORCN, 11, "BAD");
            else
                pwStdl.setStringBindVar(pIsrtORCN, 11, null);

            pwStdl.setIntegerBindVar(pIsrtORCN, 12, values[6]);
            pwStdl.setIntegerBindVar(pIsrtORCN, 13, values[7]);

            // Built from the type code and the constraint id; e.g. type 2 with id "77" gives
            // "Type: Primary, ID: 77", and codes outside 1 to 7 give Undefined.
            String constraintName;
            switch (type) {
                case 1:
                    constraintName = "Type: Check, ID: " + values[0];
                    break;
                case 2:
                    constraintName = "Type: Primary, ID: " + values[0];
                    break;
                case 3:
                    constraintName = "Type: Unique, ID: " + values[0];
                    break;
                case 4:
                    constraintName = "Type: Referencing, ID: " + values[0];
                    break;
                case 5:
                    constraintName = "Type: View Check, ID: " + values[0];
                    break;
                case 6:
                    constraintName = "Type: Read Only View, ID: " + values[0];
                    break;
                case 7:
                    constraintName = "Type: Not Null, ID: " + values[0];
                    break;
                default:
                    constraintName = "Type: Undefined, ID: " + values[0];
                    break;
            }

            pwStdl.setStringBindVar(pIsrtORCN, 14, constraintName);
            pIsrtORCN.addBatch();
            this.isInsertedORCN = true;
        } catch (SQLException e) {
            stLogger.log(
                Level.FINE,
                "5001031",
                "Failed inserting to %s Temp Table.",
                new Object[]{"PS_ORCN_CONSTRAINTS_TEMP"}, e);

            throw new PssInspectRunTimeException("Failed inserting to "
                                                 + "PS_ORCN_CONSTRAINTS_TEMP"
                                                 + ". Error message: " + e.getMessage(), e);
        }
    }

    /**
     * These getters return the values from the last insertIntoOROB call, or null before any.
     */
    public String getObjName() {
        return this.objName;
    }

    public String getObjOwner() {
        return this.objOwner;
    }

    public String getObjId() {
        return this.objId;
    }

    public String getObjType() {
        return this.objType;
    }

    /**
     * Includes the ".0" suffix added in insertIntoOROB.
     */
    public String getSampleTime() {
        return this.sampleTime;
    }

    public String getIsNew() {
        return this.isNew;
    }

    public String getDdlTime() {
        return this.ddlTime;
    }

    /**
     * Returns TABLE, BODY or the raw object type, as chosen in insertIntoOROB.
     */
    public String getNameSpace() {
        return this.nameSpace;
    }

    /**
     * Drains the buffer: it returns the accumulated names and resets the buffer to null, so a
     * second call with no new columns returns null.
     */
    public String getColumnList() {
        if (this.columnList == null)
            return null;
        String x = this.columnList.toString();
        this.columnList = null;
        return x;
    }

    public String getDatabaseId() {
        return this.databaseId;
    }

    /**
     * Returns the layer that holds the temp-table insert statements.
     */
    public SchemaTrackDbLayer getPwDbLayer() {
        return this.pwStdl;
    }


}
