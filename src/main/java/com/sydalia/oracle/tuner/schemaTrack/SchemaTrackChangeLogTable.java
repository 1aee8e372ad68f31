package com.sydalia.oracle.tuner.schemaTrack;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Insert all the schema tracking changes into PS_ORSM_SCHEMA_CHANGE_LOG.
 *
 */
public class SchemaTrackChangeLogTable {
    /**
     * Logger.
     */
    private Logger stLogger = null;
    /**
     * Schema tracking changes table.
     */
    private static final String SCHEMA_CHANGE_LOG_TABLE = "PS_ORSM_SCHEMA_CHANGE_LOG";
    /**
     * Schema control table.
     */
    private static final String SCHEMA_CONTROL_TABLE = "PS_ORSH_SCHEMA_CONTROL";
    /**
     * False - no rows were inserted to change log, true - there were inserts to the change log.
     */
    private boolean isInserted = false;
    /**
     * Unique ID of the database.
     */
    private String databaseId;
    /**
     * Instance ID of the current configuration.
     */
    private String instanceIdStr;
    /**
     * Layer for all the repository tables, which deals with all the common stuff.
     */
    private SchemaTrackDbLayer pwStdl;
    /**
     * Prepared statement for the schema change log table.
     */
    private PreparedStatement pInsertObjectToChangeLog;
    /**
     * Prepared statement for the schema change log table. Insert the index changes.
     */
    private PreparedStatement pInsertIndexesToChangeLog;
    /**
     * Prepared statement for the schema change log table. Insert the constraints changes.
     */
    private PreparedStatement pInsertConstraintsToChangeLog;
    /**
     * Prepared statement for the schema change log table. Insert the columns changes.
     */
    private PreparedStatement pInsertColumnsToChangeLog;
    /**
     *Prepared statement for the schema control table.
     */
    private PreparedStatement pInsertToSchemaControl;

    /**
     * Ctor.
     *
     * @param pwStdl       Layer for all the repository tables, which deals with all the common stuff.
     * @param prpInstanceId  Instance ID of the current configuration.
     * @param prpDatabaseId  Database ID - uniquely identifies the current Oracle database.
     * @param myLogger Logger
     */
    public SchemaTrackChangeLogTable(final SchemaTrackDbLayer pwStdl, final String prpInstanceId, final String prpDatabaseId, final Logger myLogger) {
        // All statements are prepared once here and reused for every object. Their bind variables
        // are overwritten on each call.
        stLogger = myLogger;
        this.pwStdl = pwStdl;
        this.databaseId = prpDatabaseId;
        this.instanceIdStr = prpInstanceId;
        // Only the database ID is bound. The start time comes from the database clock via SYSDATE,
        // and status and row type are fixed values.
        this.pInsertToSchemaControl = pwStdl.prepareStatement(" insert into " + SCHEMA_CONTROL_TABLE + " (DATABASE_ID, UPDATE_START, STATUS, ROW_TYPE) " + " values (?, SYSDATE, 'FINISHED', 'LO')");
        this.pInsertObjectToChangeLog = pwStdl.prepareStatement(" Insert into " + SCHEMA_CHANGE_LOG_TABLE + "  (INSTANCE_ID, DATABASE_ID, CHANGE_TIME, CHANGE_TYPE, OWNER, OBJECT_NAME, OBJECT_TYPE, " + "  BASE_OWNER, BASE_OBJECT_NAME, COLUMN_NAME, FIELD_NAME, OLD_VALUE, NEW_VALUE, COLUMN_LIST) " + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // The statement has two halves joined by union all, and each half has its own four
        // placeholders. Binds 1 to 4 (instance, database, time, object id) feed the 'deleted' half
        // and binds 5 to 8 feed the 'created' half, so both halves must keep the same column
        // order. Only the previous-snapshot tables are filtered by the instance ID, which is
        // concatenated into the text at construction time. The TEMP tables are matched by object
        // ID alone.
        this.pInsertIndexesToChangeLog = pwStdl.prepareStatement(// Get indexes that were there in the previous snapshot
                                                                 // and in the current snapshot either tables does not
                                                                 // exist or there is no corresponding index
                                                                 " Insert into " + SCHEMA_CHANGE_LOG_TABLE + " (INSTANCE_ID, DATABASE_ID, CHANGE_TIME, CHANGE_TYPE, OWNER, OBJECT_NAME, OBJECT_TYPE, BASE_OWNER, BASE_OBJECT_NAME, COLUMN_LIST)" + " select" + " ?, ?, ?, 'deleted', ORIN_INDEX_OWNER, ORIN_INDEX_NAME, 'INDEX', OROB_OWNER, OROB_OBJECT_NAME, ORIN_COLUMN_LIST" + " FROM PS_ORIN_INDEXES_ST_PREV iprv, PS_OROB_OBJECTS_ST_PREV " + " where ORIN_INDEXED_OBJECT_ID = OROB_OBJECT_ID " + " and OROB_OBJECT_ID = ? " + " and OROB_PWII_INSTANCE_ID = ORIN_PWII_INSTANCE_ID " + " and ORIN_PWII_INSTANCE_ID = " + prpInstanceId + " and not exists (" + " select 1 from PS_ORIN_INDEXES_TEMP itmp " + " where iprv.ORIN_INDEXED_OBJECT_ID = itmp.ORIN_INDEXED_OBJECT_ID " + " and iprv.ORIN_OBJECT_ID = itmp.ORIN_OBJECT_ID)" +
                                                                 " union all " +
                                                                 // Get indexes that before not existed
                                                                 " select ?, ?, ?," + " 'created', ORIN_INDEX_OWNER, ORIN_INDEX_NAME, 'INDEX', OROB_OWNER, OROB_OBJECT_NAME, ORIN_COLUMN_LIST " + " FROM PS_ORIN_INDEXES_TEMP itmp, PS_OROB_OBJECTS_TEMP " + " where ORIN_INDEXED_OBJECT_ID = OROB_OBJECT_ID " + " and OROB_OBJECT_ID = ? " + " and not exists (" + " select 1 from PS_ORIN_INDEXES_ST_PREV iprv " + " where iprv.ORIN_PWII_INSTANCE_ID = " + prpInstanceId + " and iprv.ORIN_INDEXED_OBJECT_ID = itmp.ORIN_INDEXED_OBJECT_ID " + " and iprv.ORIN_OBJECT_ID = itmp.ORIN_OBJECT_ID)"

        );
        // This uses the same two-half layout and bind order as the index statement. A constraint
        // is matched across snapshots by table object ID plus constraint ID, not by name, so a
        // renamed constraint does not show up as a delete and a create. The owner comes from the
        // table, so OWNER and BASE_OWNER are always equal here.
        this.pInsertConstraintsToChangeLog = pwStdl.prepareStatement(// Get constraints that were there in the previous
                                                                     // snapshot and in the current snapshot either
                                                                     // tables does not exist or there is no current
                                                                     // constraint
                                                                     " Insert into " + SCHEMA_CHANGE_LOG_TABLE + " (INSTANCE_ID, DATABASE_ID, CHANGE_TIME, CHANGE_TYPE, OWNER, OBJECT_NAME, OBJECT_TYPE, BASE_OWNER, BASE_OBJECT_NAME)" + " select" + " ?, ?, ?, 'deleted', OROB_OWNER, ORCN_CONSTRAINT_NAME, 'CONSTRAINT', OROB_OWNER, OROB_OBJECT_NAME" + " FROM PS_ORCN_CONSTRAINTS_ST_PREV iprv, PS_OROB_OBJECTS_ST_PREV " + " where ORCN_TAB_OBJECT_ID = OROB_OBJECT_ID " + " and OROB_OBJECT_ID = ? " + " and OROB_PWII_INSTANCE_ID = ORCN_PWII_INSTANCE_ID " + " and ORCN_PWII_INSTANCE_ID = " + prpInstanceId + " and not exists (" + " select 1 from PS_ORCN_CONSTRAINTS_TEMP itmp " + " where iprv.ORCN_TAB_OBJECT_ID = itmp.ORCN_TAB_OBJECT_ID " + " and iprv.ORCN_CONSTRAINT_ID = itmp.ORCN_CONSTRAINT_ID)" +
                                                                     " union all " +
                                                                     // Get constraints that before not existed
                                                                     " select ?, ?, ?," +
                                                                     " 'created', OROB_OWNER, ORCN_CONSTRAINT_NAME, 'CONSTRAINT', OROB_OWNER, OROB_OBJECT_NAME" + " FROM PS_ORCN_CONSTRAINTS_TEMP itmp, PS_OROB_OBJECTS_TEMP " + " where ORCN_TAB_OBJECT_ID = OROB_OBJECT_ID" + " and OROB_OBJECT_ID = ? " + " and not exists (" + " select 1 from PS_ORCN_CONSTRAINTS_ST_PREV iprv " + " where iprv.ORCN_PWII_INSTANCE_ID = " + prpInstanceId + " and iprv.ORCN_TAB_OBJECT_ID = itmp.ORCN_TAB_OBJECT_ID " + " and iprv.ORCN_CONSTRAINT_ID = itmp.ORCN_CONSTRAINT_ID)"

        );
        // This uses the same two-half layout and bind order as the index statement. A column is
        // matched by object ID plus column name, so a renamed column is logged as one 'deleted'
        // row and one 'created' row. OBJECT_NAME and BASE_OBJECT_NAME both hold the table name.
        this.pInsertColumnsToChangeLog = pwStdl.prepareStatement(// Get columns that were there in the previous
                                                                 // snapshot and in the current snapshot either tables
                                                                 // does not exist or there is no current column
                                                                 " Insert into " + SCHEMA_CHANGE_LOG_TABLE + " (INSTANCE_ID, DATABASE_ID, CHANGE_TIME, CHANGE_TYPE, OWNER, OBJECT_NAME, OBJECT_TYPE, BASE_OWNER, BASE_OBJECT_NAME, COLUMN_NAME)" + " select" + " ?, ?, ?, 'deleted', OROB_OWNER, OROB_OBJECT_NAME, 'COLUMN', OROB_OWNER, OROB_OBJECT_NAME, ORTC_COLUMN_NAME" + " FROM PS_ORTC_TAB_COLUMNS_ST_PREV iprv, PS_OROB_OBJECTS_ST_PREV " + " where ORTC_OBJECT_ID = OROB_OBJECT_ID " + " and OROB_OBJECT_ID = ? " + " and OROB_PWII_INSTANCE_ID = ORTC_PWII_INSTANCE_ID " + " and ORTC_PWII_INSTANCE_ID = " + prpInstanceId + " and not exists (" + " select 1 from PS_ORTC_TAB_COLUMNS_TEMP itmp " + " where iprv.ORTC_OBJECT_ID = itmp.ORTC_OBJECT_ID " + " and iprv.ORTC_COLUMN_NAME = itmp.ORTC_COLUMN_NAME)" +
                                                                 " union all " +
                                                                 // Get columns that before not existed
                                                                 " select ?, ?, ?," +
                                                                 " 'created', OROB_OWNER, OROB_OBJECT_NAME, 'COLUMN', OROB_OWNER, OROB_OBJECT_NAME, ORTC_COLUMN_NAME" + " FROM PS_ORTC_TAB_COLUMNS_TEMP itmp, PS_OROB_OBJECTS_TEMP " + " where ORTC_OBJECT_ID = OROB_OBJECT_ID" + " and OROB_OBJECT_ID = ? " + " and not exists (" + " select 1 from PS_ORTC_TAB_COLUMNS_ST_PREV iprv " + " where iprv.ORTC_PWII_INSTANCE_ID = " + prpInstanceId + " and iprv.ORTC_OBJECT_ID = itmp.ORTC_OBJECT_ID " + " and iprv.ORTC_COLUMN_NAME = itmp.ORTC_COLUMN_NAME)"

        );
    }

    /**
     * Cleanup.
     */
    public void cleanup() {
        // All five prepared statements are closed through the layer, so the object must not be
        // used after cleanup. Any rows still queued should be flushed with executeBatch first.
        pwStdl.closeStatement(pInsertObjectToChangeLog);
        pwStdl.closeStatement(pInsertIndexesToChangeLog);
        pwStdl.closeStatement(pInsertConstraintsToChangeLog);
        pwStdl.closeStatement(pInsertColumnsToChangeLog);
        pwStdl.closeStatement(pInsertToSchemaControl);
    }

    /**
     * Insert the Schema Tracking result to schema control table.
     */
    public int insertToSchemaControlTable() {
        try {
            pwStdl.setStringBindVar(pInsertToSchemaControl, 1, databaseId);
            // The return value is the row count reported by executeUpdate, normally 1 for this
            // single-row insert.
            return pwStdl.executeUpdate(SCHEMA_CONTROL_TABLE, pInsertToSchemaControl);
        } catch (SQLException e) {
            // The SQLException is logged at FINE and then rethrown as an unchecked
            // PssInspectRunTimeException, so callers need no checked handling but still see the
            // failure.
            stLogger.log(Level.FINE, "5001001", "Failed inserting to %s Table.", new Object[] { SCHEMA_CONTROL_TABLE }, e);
            throw new PssInspectRunTimeException("Failed inserting to " + SCHEMA_CONTROL_TABLE + " Table. Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Insert the object changes to the PS_ORSM_SCHEMA_CHANGE_LOG table
     *
     * @param changeType Type of change to the database object that took place.
     * @param changeTime Time of the change to an object.
     * @param subObjType Type of the changed object.
     * @param owner      Database object owner.
     * @param name       Database object name.
     * @param columnName Name of the changed column.
     * @param fieldName  Field that was changed in the object.
     * @param oldValue   Old value for the field that was changed in the object.
     * @param newValue   New value for the field that was changed in the object.
     * @param columnList Columns list per index.
     * @param parentOwner Owner of the base object.
     * @param parentName Name of the base object.
     */
    public void insertObjectToCahngeLogTable(final String changeType, final String changeTime, final String subObjType, final String owner,
                                             final String name, final String columnName, final String fieldName, final String oldValue,
                                             final String newValue, final String columnList, final String parentOwner, final String parentName) {
        // Lists longer than 1333 characters keep only their first 1333 characters. Null and
        // shorter values are bound unchanged.
        String PrpColumnList = columnList;
        // Truncate long column lists to 1333 characters
        if(PrpColumnList != null && PrpColumnList.length() > 1333) {
            PrpColumnList = PrpColumnList.substring(0, 1333);
        }
        try {
            // The instance ID is kept as a string and bound through the integer setter, so it must
            // hold a numeric value.
            pwStdl.setIntegerBindVar(pInsertObjectToChangeLog, 1, instanceIdStr);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 2, databaseId);
            // changeTime is passed as text to the date setter and must be in a form that setter
            // accepts.
            pwStdl.setDateBindVar(pInsertObjectToChangeLog, 3, changeTime);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 4, changeType);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 5, owner);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 6, name);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 7, subObjType);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 8, parentOwner);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 9, parentName);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 10, columnName);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 11, fieldName);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 12, oldValue);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 13, newValue);
            pwStdl.setStringBindVar(pInsertObjectToChangeLog, 14, PrpColumnList);
            // The row is only queued in a batch here and nothing reaches the table until
            // executeBatch runs. The flag below records that the batch is non-empty.
            pwStdl.addBatchToInserts(SCHEMA_CHANGE_LOG_TABLE, pInsertObjectToChangeLog);
            this.isInserted = true;
            return;
        } catch (SQLException e) {
            // The message names the object being logged. The row was not added to the batch, and
            // isInserted is left as it was.
            stLogger.log(Level.FINE, "5001002", "Failed inserting %s.%s to %s Table.", new Object[] { owner, name, SCHEMA_CHANGE_LOG_TABLE },
                         e);
            throw new PssInspectRunTimeException("Failed inserting " + owner + "." + name + "to " + SCHEMA_CHANGE_LOG_TABLE +
                                                 " Table. Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Insert the index changes to schema change log table.
     *
     * @param sampleTime Database sampling time. Deleted indexes are logged with a time one second before it.
     * @param objId      ID of the indexed object.
     * @return Number of indexes which changed.
     */
    public int insertIndexesToCahngeLogTable(final String sampleTime, final String objId) {
        // Deleted indexes are stamped one second before the sample time and created ones at the
        // sample time. This way a drop-and-recreate within one sample sorts delete-first in
        // CHANGE_TIME.
        String PrpSampleTime = decreaseOneSec(sampleTime);
        try {
            pwStdl.setIntegerBindVar(pInsertIndexesToChangeLog, 1, instanceIdStr);
            pwStdl.setStringBindVar(pInsertIndexesToChangeLog, 2, databaseId);
            pwStdl.setDateBindVar(pInsertIndexesToChangeLog, 3, PrpSampleTime);
            pwStdl.setIntegerBindVar(pInsertIndexesToChangeLog, 4, objId);
            pwStdl.setIntegerBindVar(pInsertIndexesToChangeLog, 5, instanceIdStr);
            pwStdl.setStringBindVar(pInsertIndexesToChangeLog, 6, databaseId);
            pwStdl.setDateBindVar(pInsertIndexesToChangeLog, 7, sampleTime);
            pwStdl.setIntegerBindVar(pInsertIndexesToChangeLog, 8, objId);
            // The return value is the combined count of 'deleted' and 'created' rows for this one
            // object, and 0 when its indexes are unchanged.
            return pwStdl.executeUpdate(SCHEMA_CHANGE_LOG_TABLE, pInsertIndexesToChangeLog);
        } catch (SQLException e) {
            // The failure is logged and rethrown unchecked. Any rows the statement did insert
            // before the error remain subject to the surrounding transaction.
            stLogger.log(Level.FINE, "5001003", "Failed inserting index to %s Table.", new Object[] { SCHEMA_CHANGE_LOG_TABLE }, e);
            throw new PssInspectRunTimeException("Failed inserting index to " + SCHEMA_CHANGE_LOG_TABLE + " Table. Error message: " +
                                                 e.getMessage(), e);
        }
    }

    /**
     * Insert the constraint changes to schema change log table.
     *
     * @param sampleTime Database sampling time. Deleted constraints are logged with a time one second before it.
     * @param objId      ID of the table object.
     * @return Number of constraints which changed.
     */
    public int insertConstraintsToChangeLogTable(final String sampleTime, final String objId) {
        // The one-second shift gives deleted constraints an earlier time than created ones from
        // the same sample.
        String PrpSampleTime = decreaseOneSec(sampleTime);
        try {
            pwStdl.setIntegerBindVar(pInsertConstraintsToChangeLog, 1, instanceIdStr);
            pwStdl.setStringBindVar(pInsertConstraintsToChangeLog, 2, databaseId);
            pwStdl.setDateBindVar(pInsertConstraintsToChangeLog, 3, PrpSampleTime);
            pwStdl.setIntegerBindVar(pInsertConstraintsToChangeLog, 4, objId);
            pwStdl.setIntegerBindVar(pInsertConstraintsToChangeLog, 5, instanceIdStr);
            pwStdl.setStringBindVar(pInsertConstraintsToChangeLog, 6, databaseId);
            pwStdl.setDateBindVar(pInsertConstraintsToChangeLog, 7, sampleTime);
            pwStdl.setIntegerBindVar(pInsertConstraintsToChangeLog, 8, objId);
            // The return value is the combined count of 'deleted' and 'created' rows for this
            // table, and 0 when its constraints are unchanged.
            return pwStdl.executeUpdate(SCHEMA_CHANGE_LOG_TABLE, pInsertConstraintsToChangeLog);
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001004", "Failed inserting constraint to %s Table.", new Object[] { SCHEMA_CHANGE_LOG_TABLE }, e);
            throw new PssInspectRunTimeException("Failed inserting constraint to " + SCHEMA_CHANGE_LOG_TABLE + " Table. Error message: " +
                                                 e.getMessage(), e);
        }
    }

    /**
     * Insert the column changes to schema change log table.
     *
     * @param sampleTime Database sampling time. Deleted columns are logged with a time one second before it.
     * @param objId      ID of the table object.
     * @return Number of columns which changed.
     */
    public int insertColumnsToChangeLogTable(final String sampleTime, final String objId) {
        // The one-second shift gives deleted columns an earlier time than created ones from the
        // same sample.
        String PrpSampleTime = decreaseOneSec(sampleTime);
        try {
            pwStdl.setIntegerBindVar(pInsertColumnsToChangeLog, 1, instanceIdStr);
            pwStdl.setStringBindVar(pInsertColumnsToChangeLog, 2, databaseId);
            pwStdl.setDateBindVar(pInsertColumnsToChangeLog, 3, PrpSampleTime);
            pwStdl.setIntegerBindVar(pInsertColumnsToChangeLog, 4, objId);
            pwStdl.setIntegerBindVar(pInsertColumnsToChangeLog, 5, instanceIdStr);
            pwStdl.setStringBindVar(pInsertColumnsToChangeLog, 6, databaseId);
            pwStdl.setDateBindVar(pInsertColumnsToChangeLog, 7, sampleTime);
            pwStdl.setIntegerBindVar(pInsertColumnsToChangeLog, 8, objId);
            // The return value is the combined count of 'deleted' and 'created' rows for this
            // table, and 0 when its columns are unchanged.
            return pwStdl.executeUpdate(SCHEMA_CHANGE_LOG_TABLE, pInsertColumnsToChangeLog);
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001005", "Failed inserting column to %s Table.", new Object[] { SCHEMA_CHANGE_LOG_TABLE }, e);
            throw new PssInspectRunTimeException("Failed inserting column to " + SCHEMA_CHANGE_LOG_TABLE + " Table. Error message: " +
                                                 e.getMessage(), e);
        }
    }

    /**
     * Subtracts one second from the given timestamp.
     *
     * @param origDate Original time.
     * @return Time one second earlier.
     */
    private String decreaseOneSec(final String origDate) {
        long t = (Timestamp.valueOf(origDate)).getTime();
        // Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
        // throws IllegalArgumentException for anything else, including null. The caller therefore
        // gets an unchecked exception before any bind variable is set. Example: a time part of
        // 12:00:00 becomes 11:59:59.0, because Timestamp.toString always appends at least one
        // fractional digit. Subtracting in milliseconds carries correctly across minute, hour and
        // day boundaries.
        t -= 1000;
        return (new Timestamp(t)).toString();
    }

    /**
     * Execute table batch for the next tables: PS_ORSM_SCHEMA_CHANGE_LOG.
     */
    public void executeBatch() {
        // The flush is skipped when nothing was queued since the last call. The flag is cleared
        // only after executeBatchForInserts returns, so if the flush throws, a later call will try
        // the batch again.
        if (this.isInserted) {
            pwStdl.executeBatchForInserts(true, SCHEMA_CHANGE_LOG_TABLE, this.pInsertObjectToChangeLog);
            this.isInserted = false;
        }
    }
}
