/*
 * Reconciles one sampled schema object against the stored previous snapshot for a single instance,
 * writing change-log entries and then bringing the snapshot up to date. execute pulls the current
 * object's attributes from SchemaTrackTempTables and runs one aggregate lookup that matches the
 * stored objects by owner/name/namespace and by object id. It classifies the result into a state,
 * then dispatches to the drop, create, rename or change routines. For tables, those routines also
 * compare and refresh the table, column, index and constraint snapshot tables from the PS_*_TEMP
 * tables. The per-object fields are overwritten on every execute call and are read by the private
 * routines, so those routines depend on execute having set them first.
 */
package com.sydalia.oracle.tuner.schemaTrack;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Holds one set of prepared statements against the PW database layer for the lifetime of the
 * loader; cleanup must be called to close them, after which the loader cannot be used again.
 */
public final class SchemaTrackPwLoader {
    private Logger stLogger = null;

    /**
     * Attributes of the object currently being processed, copied from the temp-table reader at the
     * start of each execute call.
     */
    private String objName;
    private String objOwner;
    private String objId;
    private String objType;
    private String sampleTime;
    private boolean isNew;
    private String ddlTime;
    private String namespace;
    /**
     * Values taken from the stored snapshot rows that matched the current object. prevObjId is the
     * id of the row matched by name when there is one, otherwise the current objId.
     */
    private String prevObjId;
    private String prevObjType;
    private String prevObjName;

    /**
     * Snapshot tables holding the last recorded state; every statement below restricts or tags
     * their rows with instanceIdStr, so one table set can serve several instances.
     */
    private static final String OBJECTS_PREV_TABLE =
            "PS_OROB_OBJECTS_ST_PREV";
    private static final String TABLES_PREV_TABLE =
            "PS_ORAT_ALL_TABLES_ST_PREV";
    private static final String COLUMNS_PREV_TABLE =
            "PS_ORTC_TAB_COLUMNS_ST_PREV";
    private static final String INDEXES_PREV_TABLE =
            "PS_ORIN_INDEXES_ST_PREV";
    private static final String CONSTRAINTS_PREV_TABLE =
            "PS_ORCN_CONSTRAINTS_ST_PREV";

    /**
     * Object-type strings compared against the sampled type and passed to checkForCahnges to pick
     * the result-row layout.
     */
    static final String TYPE_TABLE = "TABLE";
    static final String TYPE_COLUMN = "COLUMN";
    static final String TYPE_INDEX = "INDEX";
    static final String TYPE_CONSTRAINT = "CONSTRAINT";

    /**
     * Number of (field name, old value, new value) triplets selected by the matching change query;
     * each value must equal the triplet count in its query, or checkForCahnges will read the wrong
     * columns or stop early.
     */
    static final int TABLE_NO_FOR_CHANGE = 8;
    static final int COLUMN_NO_FOR_CHANGE = 6;
    static final int INDEX_NO_FOR_CHANGE = 6;
    static final int CONSTRAINT_NO_FOR_CHANGE = 6;

    private SchemaTrackDbLayer pwStdl;
    private SchemaTrackDbLayer prodStdl;
    private SchemaTrackTempTables sttt;
    private SchemaTrackChangeLogTable stcl;

    /**
     * Concatenated directly into every SQL text in the constructor, so it is fixed per loader;
     * only owner, name, namespace and object id are bound per call.
     */
    private String instanceIdStr;
    private String databaseId;
    private String columnList;

    private PreparedStatement pGetObj;
    private PreparedStatement pUpdateObjectNameAndDates;
    private PreparedStatement pGetChangesInTables;
    private PreparedStatement pGetChangesInColumns;
    private PreparedStatement pGetChangesInIndexes;
    private PreparedStatement pGetChangesInConstraints;
    private PreparedStatement pInsertToObjectPrev;
    private PreparedStatement pInsertToTablePrev;
    private PreparedStatement pInsertToColumnPrev;
    private PreparedStatement pInsertToIndexPrev;
    private PreparedStatement pInsertToConstraintPrev;
    private PreparedStatement pDeleteFromObjectPrev;
    private PreparedStatement pDeleteFromTablePrev;
    private PreparedStatement pDeleteFromColumnPrev;
    private PreparedStatement pDeleteFromIndexPrev;
    private PreparedStatement pDeleteFromConstraintPrev;

    /**
     * Prepares every statement once up front so execute can reuse them for each object; the PW
     * layer comes from the temp-table reader, so the snapshot and temp tables are read through the
     * same layer.
     */
    public SchemaTrackPwLoader (SchemaTrackTempTables sttt,
                               SchemaTrackDbLayer prodStdl,
                               String prpInstanceId,
                               String prpDatabaseId,
                               Logger myLogger) {

        stLogger = myLogger;
        this.sttt = sttt;
        pwStdl = sttt.getPwDbLayer();
        this.prodStdl = prodStdl;
        databaseId = prpDatabaseId;
        instanceIdStr = prpInstanceId;

        stcl = new SchemaTrackChangeLogTable(pwStdl, instanceIdStr, databaseId, myLogger);

        // Aggregate query over two branches: rows matched by owner/name/namespace add 1 to state,
        // and the row matched by object id adds 2. The result is 0 when neither matches, 1 for
        // name only, 2 for id only, and 3 for both. The decode columns pick each value from the
        // branch that supplies it. Because it aggregates with no GROUP BY, it returns exactly one
        // row even when nothing matches.
        pGetObj = pwStdl.prepareStatement("select " +
                "   nvl(sum(state),0) as state, " +
                "   max(decode(type,'name',OROB_OBJECT_ID,null)) as name_obj_id, " +
                "   max(decode(type,'name',prev_obj_type,null)), " +
                "   max(decode(type,'obid',prev_obj_name,null)), " +
                "   max(decode(type,'name',OROB_LAST_DDL_TIME,null)) as name_last_ddl_time, " +
                "   max(decode(type,'obid',OROB_LAST_DDL_TIME,null)) as obid_last_ddl_time, " +
                "   max(decode(type,'obid',OROB_SAMPLE_TIME,null)) as obid_last_sample_time " +
                " from ( " +
                "   select 1 as state, 'name' as type, OROB_OBJECT_ID, OROB_OBJECT_TYPE as prev_obj_type, " +
                "   OROB_OBJECT_NAME as prev_obj_name, OROB_LAST_DDL_TIME, OROB_SAMPLE_TIME " +
                "   from " + OBJECTS_PREV_TABLE + " " +
                "   where OROB_PWII_INSTANCE_ID = " + instanceIdStr + " and "+
                "    OROB_OWNER = ? and " +
                "    OROB_OBJECT_NAME = ? and " +
                "    OROB_OBJECT_NAMESPACE = ? " +
                "  union all " +
                "  select 2 as state, 'obid' as type, OROB_OBJECT_ID, OROB_OBJECT_TYPE as prev_obj_type, " +
                "  OROB_OBJECT_NAME as prev_obj_name, OROB_LAST_DDL_TIME, OROB_SAMPLE_TIME" +
                "  from " + OBJECTS_PREV_TABLE + " " +
                "  where OROB_PWII_INSTANCE_ID = " + instanceIdStr + " and "+
                "    OROB_OBJECT_ID = ? " +
                "  )");

        // Refreshes the stored name and both timestamps of the snapshot row found by object id;
        // used after both a rename and a change.
        pUpdateObjectNameAndDates = pwStdl.prepareStatement("Update " + OBJECTS_PREV_TABLE +
                " set OROB_OBJECT_NAME = ?, " +
                "   OROB_SAMPLE_TIME = ?, OROB_LAST_DDL_TIME = ? " +
                " where OROB_PWII_INSTANCE_ID = " + instanceIdStr + " and " +
                "    OROB_OBJECT_ID = ? ");

        // Copies every row currently in the temp objects table into the snapshot, stamping each
        // with this instance id; the other snapshot insert statements follow the same pattern for
        // their own temp tables.
        pInsertToObjectPrev = pwStdl.prepareStatement("Insert into " + OBJECTS_PREV_TABLE +
                " (OROB_PWII_INSTANCE_ID, OROB_OBJECT_ID, OROB_SAMPLE_TIME, " +
                "OROB_OBJECT_TYPE, OROB_OWNER, OROB_OBJECT_NAME, OROB_IS_NEW, " +
                "OROB_LAST_DDL_TIME, OROB_OBJECT_NAMESPACE) SELECT " + instanceIdStr + ", " +
                "OROB_OBJECT_ID, OROB_SAMPLE_TIME, OROB_OBJECT_TYPE, OROB_OWNER," +
                " OROB_OBJECT_NAME, OROB_IS_NEW, OROB_LAST_DDL_TIME, OROB_OBJECT_NAMESPACE" +
                " FROM PS_OROB_OBJECTS_TEMP");

        pDeleteFromObjectPrev = pwStdl.prepareStatement("Delete from " + OBJECTS_PREV_TABLE +
                " where OROB_PWII_INSTANCE_ID = " + instanceIdStr + " " +
                " and OROB_OBJECT_ID = ?");

        pInsertToTablePrev = pwStdl.prepareStatement("Insert into " + TABLES_PREV_TABLE +
                " (ORAT_PWII_INSTANCE_ID, ORAT_OBJECT_ID, ORAT_COLUMNS_NO, " +
                "ORAT_CLUSTER_OBJECT_ID, ORAT_TABLESPACE_NAME, ORAT_BLOCK_SIZE, " +
                "ORAT_PCT_FREE, ORAT_PCT_USED, ORAT_INI_TRANS, ORAT_MAX_TRANS, " +
                "ORAT_LOGGING, ORAT_BACKED_UP, ORAT_DEGREE, ORAT_CACHE, ORAT_TABLE_LOCK, " +
                "ORAT_LAST_ANALYZED, ORAT_PARTITIONED, ORAT_TEMPORARY, ORAT_NESTED) SELECT " + instanceIdStr + ", " +
                "ORAT_OBJECT_ID, ORAT_COLUMNS_NO, ORAT_CLUSTER_OBJECT_ID, ORAT_TABLESPACE_NAME," +
                " ORAT_BLOCK_SIZE, ORAT_PCT_FREE, ORAT_PCT_USED, ORAT_INI_TRANS, ORAT_MAX_TRANS," +
                " ORAT_LOGGING, ORAT_BACKED_UP, ORAT_DEGREE, ORAT_CACHE, ORAT_TABLE_LOCK," +
                " ORAT_LAST_ANALYZED, ORAT_PARTITIONED, ORAT_TEMPORARY, ORAT_NESTED" +
                " FROM PS_ORAT_ALL_TABLES_TEMP");

        pDeleteFromTablePrev = pwStdl.prepareStatement("Delete from " + TABLES_PREV_TABLE +
                " where ORAT_PWII_INSTANCE_ID = " + instanceIdStr + " " +
                " and ORAT_OBJECT_ID = ?");

        pInsertToColumnPrev = pwStdl.prepareStatement("Insert into " + COLUMNS_PREV_TABLE +
                " (ORTC_PWII_INSTANCE_ID, ORTC_OBJECT_ID, ORTC_COLUMN_NAME, " +
                "ORTC_COLUMN_POSITION, ORTC_DATA_TYPE, ORTC_DATA_TYPE_MOD, " +
                "ORTC_TYPE_PREDEFINED, ORTC_DATA_LENGTH, ORTC_DATA_PRECISION, " +
                "ORTC_DATA_SCALE, ORTC_NULLABLE, ORTC_CHARACTER_SET_NAME) SELECT " + instanceIdStr + ", ORTC_OBJECT_ID, ORTC_COLUMN_NAME," +
                " ORTC_COLUMN_POSITION, ORTC_DATA_TYPE, ORTC_DATA_TYPE_MOD, ORTC_TYPE_PREDEFINED, ORTC_DATA_LENGTH," +
                " ORTC_DATA_PRECISION, ORTC_DATA_SCALE, ORTC_NULLABLE, ORTC_CHARACTER_SET_NAME" +
                " FROM PS_ORTC_TAB_COLUMNS_TEMP");

        pDeleteFromColumnPrev = pwStdl.prepareStatement("Delete from " + COLUMNS_PREV_TABLE +
                " where ORTC_PWII_INSTANCE_ID = " + instanceIdStr + " " +
                " and ORTC_OBJECT_ID = ?");

        pInsertToIndexPrev = pwStdl.prepareStatement("Insert into " + INDEXES_PREV_TABLE +
                " (ORIN_PWII_INSTANCE_ID, ORIN_OBJECT_ID, ORIN_INDEXED_OBJECT_ID, " +
                "ORIN_COLUMNS_NO, ORIN_INDEX_TYPE, ORIN_UNIQUENESS, " +
                "ORIN_COMPRESSION, ORIN_PREFIX_LENGTH, ORIN_INI_TRANS, ORIN_MAX_TRANS, " +
                "ORIN_PCT_FREE, ORIN_LOGGING, ORIN_INDEX_STATUS, ORIN_DEGREE, " +
                "ORIN_PARTITIONED, ORIN_TEMPORARY, ORIN_GENERATED, " +
                "ORIN_LAST_ANALYZED, ORIN_COLUMN_LIST, ORIN_LAST_DDL_TIME, " +
                "ORIN_TABLESPACE_NAME, ORIN_BLOCK_SIZE, " +
                "ORIN_INDEX_OWNER, ORIN_INDEX_NAME) SELECT " + instanceIdStr + ", ORIN_OBJECT_ID, ORIN_INDEXED_OBJECT_ID," +
                " ORIN_COLUMNS_NO, ORIN_INDEX_TYPE, ORIN_UNIQUENESS, ORIN_COMPRESSION, ORIN_PREFIX_LENGTH," +
                " ORIN_INI_TRANS, ORIN_MAX_TRANS, ORIN_PCT_FREE, ORIN_LOGGING, ORIN_INDEX_STATUS, ORIN_DEGREE," +
                " ORIN_PARTITIONED, ORIN_TEMPORARY, ORIN_GENERATED, ORIN_LAST_ANALYZED, ORIN_COLUMN_LIST," +
                " ORIN_LAST_DDL_TIME, ORIN_TABLESPACE_NAME, ORIN_BLOCK_SIZE, ORIN_INDEX_OWNER, ORIN_INDEX_NAME" +
                " FROM PS_ORIN_INDEXES_TEMP");

        // Index snapshot rows are removed by the id of the indexed table rather than the index's
        // own id, so one call clears all indexes of a table.
        pDeleteFromIndexPrev = pwStdl.prepareStatement("Delete from " + INDEXES_PREV_TABLE +
                " where ORIN_PWII_INSTANCE_ID = " + instanceIdStr + " " +
                " and ORIN_INDEXED_OBJECT_ID = ?");

        pInsertToConstraintPrev = pwStdl.prepareStatement("Insert into " + CONSTRAINTS_PREV_TABLE +
                " (ORCN_PWII_INSTANCE_ID, ORCN_TAB_OBJECT_ID, ORCN_CONSTRAINT_ID, " +
                "ORCN_LAST_DDL_TIME, ORCN_COLS, ORCN_TYPE, ORCN_STATUS, " +
                "ORCN_DEFERRABLE, ORCN_DEFERRED, ORCN_VALIDATED, ORCN_GENERATED, " +
                "ORCN_BAD, ORCN_R_TAB_OBJECT_ID, ORCN_R_CONSTRAINT_ID, " +
                "ORCN_CONSTRAINT_NAME) SELECT " + instanceIdStr + ", ORCN_TAB_OBJECT_ID, ORCN_CONSTRAINT_ID, ORCN_LAST_DDL_TIME, ORCN_COLS," +
                " ORCN_TYPE, ORCN_STATUS, ORCN_DEFERRABLE, ORCN_DEFERRED, ORCN_VALIDATED, ORCN_GENERATED," +
                " ORCN_BAD, ORCN_R_TAB_OBJECT_ID, ORCN_R_CONSTRAINT_ID, ORCN_CONSTRAINT_NAME " +
                " FROM PS_ORCN_CONSTRAINTS_TEMP");

        // Constraint snapshot rows are likewise removed by the owning table's id.
        pDeleteFromConstraintPrev = pwStdl.prepareStatement("Delete from " + CONSTRAINTS_PREV_TABLE +
                " where ORCN_PWII_INSTANCE_ID = " + instanceIdStr + " " +
                " and ORCN_TAB_OBJECT_ID = ?");

        // Inner join on object id, so it returns a row only when the table exists in both the
        // snapshot and the temp table. The result holds eight name/old/new triplets with no
        // leading key columns.
        pGetChangesInTables = pwStdl.prepareStatement("Select " +
                "'TABLESPACE_NAME', prev.ORAT_TABLESPACE_NAME, temp.ORAT_TABLESPACE_NAME, " +
                " 'PCT_FREE', prev.ORAT_PCT_FREE, temp.ORAT_PCT_FREE, " +
                " 'PCT_USED', prev.ORAT_PCT_USED, temp.ORAT_PCT_USED, " +
                " 'INI_TRANS', prev.ORAT_INI_TRANS, temp.ORAT_INI_TRANS, " +
                " 'MAX_TRANS', prev.ORAT_MAX_TRANS, temp.ORAT_MAX_TRANS, " +
                " 'LOGGING', prev.ORAT_LOGGING, temp.ORAT_LOGGING, " +
                " 'DEGREE', prev.ORAT_DEGREE, temp.ORAT_DEGREE, " +
                " 'CACHE', prev.ORAT_CACHE, temp.ORAT_CACHE " +
                " from " + TABLES_PREV_TABLE + " prev, " +
                "PS_ORAT_ALL_TABLES_TEMP temp " +
                " where prev.ORAT_PWII_INSTANCE_ID = " + instanceIdStr +
                "\tand prev.ORAT_OBJECT_ID = ?" +
                "\tand prev.ORAT_OBJECT_ID = temp.ORAT_OBJECT_ID");

        // Joins on object id and column name, so columns present on only one side produce no row
        // here; those are counted separately through the change-log table. Column 1 is the column
        // name, followed by six triplets.
        pGetChangesInColumns = pwStdl.prepareStatement("Select " +
                " prev.ORTC_COLUMN_NAME, " +
                " 'DATA_TYPE', prev.ORTC_DATA_TYPE, temp.ORTC_DATA_TYPE, " +
                " 'DATA_TYPE_MOD', prev.ORTC_DATA_TYPE_MOD, temp.ORTC_DATA_TYPE_MOD, " +
                " 'DATA_LENGTH', prev.ORTC_DATA_LENGTH, temp.ORTC_DATA_LENGTH, " +
                " 'DATA_PRECISION', prev.ORTC_DATA_PRECISION, temp.ORTC_DATA_PRECISION, " +
                " 'DATA_SCALE', prev.ORTC_DATA_SCALE, temp.ORTC_DATA_SCALE, " +
                " 'NULLABLE', prev.ORTC_NULLABLE, temp.ORTC_NULLABLE " +
                " from " + COLUMNS_PREV_TABLE + " prev, " +
                "PS_ORTC_TAB_COLUMNS_TEMP temp " +
                " where prev.ORTC_PWII_INSTANCE_ID = " + instanceIdStr +
                " \tand prev.ORTC_OBJECT_ID = ? " +
                " \tand prev.ORTC_OBJECT_ID = temp.ORTC_OBJECT_ID " +
                " \tand prev.ORTC_COLUMN_NAME = temp.ORTC_COLUMN_NAME");

        // Columns 1 to 3 are the index owner, name and column list, followed by six triplets. The
        // join is on the index's own id, while the filter is on the indexed table's id.
        pGetChangesInIndexes = pwStdl.prepareStatement("Select" +
                " prev.ORIN_INDEX_OWNER, " + " prev.ORIN_INDEX_NAME, " + " prev.ORIN_COLUMN_LIST, " +
                " 'TABLESPACE_NAME', prev.ORIN_TABLESPACE_NAME, temp.ORIN_TABLESPACE_NAME, " +
                " 'INI_TRANS', prev.ORIN_INI_TRANS, temp.ORIN_INI_TRANS, " +
                " 'MAX_TRANS', prev.ORIN_MAX_TRANS, temp.ORIN_MAX_TRANS, " +
                " 'PCT_FREE', prev.ORIN_PCT_FREE, temp.ORIN_PCT_FREE, " +
                " 'LOGGING', prev.ORIN_LOGGING, temp.ORIN_LOGGING, " +
                " 'DEGREE', prev.ORIN_DEGREE, temp.ORIN_DEGREE " +
                " from " + INDEXES_PREV_TABLE + " prev, " +
                "PS_ORIN_INDEXES_TEMP temp " +
                " where prev.ORIN_PWII_INSTANCE_ID = " + instanceIdStr +
                " \tand prev.ORIN_INDEXED_OBJECT_ID = ? " +
                " \tand prev.ORIN_OBJECT_ID = temp.ORIN_OBJECT_ID");

        // Column 1 is the constraint name, followed by six triplets. Only constraints whose id
        // exists on both sides are compared.
        pGetChangesInConstraints = pwStdl.prepareStatement("Select" +
                " prev.ORCN_CONSTRAINT_NAME, " +
                " 'STATUS', prev.ORCN_STATUS, temp.ORCN_STATUS," +
                " 'DEFERRABLE', prev.ORCN_DEFERRABLE, temp.ORCN_DEFERRABLE," +
                " 'DEFERRED', prev.ORCN_DEFERRED, temp.ORCN_DEFERRED," +
                " 'VALIDATED', prev.ORCN_VALIDATED, temp.ORCN_VALIDATED," +
                " 'GENERATED', prev.ORCN_GENERATED, temp.ORCN_GENERATED," +
                " 'BAD', prev.ORCN_BAD, temp.ORCN_BAD" +
                " from " + CONSTRAINTS_PREV_TABLE + " prev, " +
                "PS_ORCN_CONSTRAINTS_TEMP temp" +
                " where prev.ORCN_PWII_INSTANCE_ID = " + instanceIdStr +
                " \tand prev.ORCN_TAB_OBJECT_ID = ?" +
                " \tand prev.ORCN_CONSTRAINT_ID = temp.ORCN_CONSTRAINT_ID");
    }

    /**
     * Closes the change-log helper and all sixteen prepared statements held by this loader.
     */
    public void cleanup () {
        stcl.cleanup();
        pwStdl.closeStatement(pGetObj);
        pwStdl.closeStatement(pUpdateObjectNameAndDates);
        pwStdl.closeStatement(pGetChangesInTables);
        pwStdl.closeStatement(pGetChangesInColumns);
        pwStdl.closeStatement(pGetChangesInIndexes);
        pwStdl.closeStatement(pGetChangesInConstraints);
        pwStdl.closeStatement(pInsertToObjectPrev);
        pwStdl.closeStatement(pInsertToTablePrev);
        pwStdl.closeStatement(pInsertToColumnPrev);
        pwStdl.closeStatement(pInsertToIndexPrev);
        pwStdl.closeStatement(pInsertToConstraintPrev);
        pwStdl.closeStatement(pDeleteFromObjectPrev);
        pwStdl.closeStatement(pDeleteFromTablePrev);
        pwStdl.closeStatement(pDeleteFromColumnPrev);
        pwStdl.closeStatement(pDeleteFromIndexPrev);
        pwStdl.closeStatement(pDeleteFromConstraintPrev);
    }

    /**
     * Delegates to the change-log helper.
     */
    public void addToSchemaControlTable() {
        stcl.insertToSchemaControlTable();
    }

    /**
     * Removes the snapshot children of the table identified by prevObjId after logging its indexes
     * and constraints; currTable records which step was running so the error names the right
     * table.
     */
    private void dropSubObjects(){
        String currTable = "NO TABLE";
        try {
            // These change-log calls run before the deletes below, so any snapshot rows for
            // prevObjId are still present when they run; their returned counts are not used.
            int updatedRows = stcl.insertIndexesToCahngeLogTable(sampleTime, prevObjId);
            updatedRows = stcl.insertConstraintsToChangeLogTable(sampleTime, prevObjId);
            currTable = TABLES_PREV_TABLE;
            // The four deletes clear tables, columns, indexes and constraints for prevObjId in
            // that order; a failure stops the sequence and leaves the later tables untouched.
            pwStdl.setIntegerBindVar(pDeleteFromTablePrev, 1, prevObjId);
            pwStdl.executeUpdate(TABLES_PREV_TABLE, pDeleteFromTablePrev);

            currTable = COLUMNS_PREV_TABLE;
            pwStdl.setIntegerBindVar(pDeleteFromColumnPrev, 1, prevObjId);
            pwStdl.executeUpdate(COLUMNS_PREV_TABLE, pDeleteFromColumnPrev);

            currTable = INDEXES_PREV_TABLE;
            pwStdl.setIntegerBindVar(pDeleteFromIndexPrev, 1, prevObjId);
            pwStdl.executeUpdate(INDEXES_PREV_TABLE, pDeleteFromIndexPrev);

            currTable = CONSTRAINTS_PREV_TABLE;
            pwStdl.setIntegerBindVar(pDeleteFromConstraintPrev, 1, prevObjId);
            pwStdl.executeUpdate(CONSTRAINTS_PREV_TABLE, pDeleteFromConstraintPrev);
        } catch (SQLException e){
            stLogger.log(Level.FINE, "5001001", "Failed inserting to %s Table.",
                         new Object[] {currTable}, e);
			throw new PssInspectRunTimeException("Failed inserting to " + currTable + " Table. Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Logs the object held under the old id as deleted, clears its table children if it was a
     * table, then removes its snapshot row. lastDdlTime is the DDL time from the stored snapshot,
     * and ddlTime is the one just sampled.
     */
    private void dropLogic(String lastDdlTime) {

        long timeMillis;
        // If the stored DDL time equals the sampled one, no DDL time identifies the drop, so the
        // sample time is used instead. Both strings must be in Timestamp.valueOf's yyyy-mm-dd
        // hh:mm:ss[.f] form, or it throws IllegalArgumentException.
        if (lastDdlTime.equals(ddlTime)) {
            timeMillis = Timestamp.valueOf(sampleTime).getTime();
        } else {
            timeMillis = Timestamp.valueOf(ddlTime).getTime();
        }
        // Steps the deletion back one second so it orders before the create or rename entry that
        // follows in the same execute call. A base time of T ms becomes T−1000 ms, which
        // Timestamp.toString renders with a fractional-seconds part.
        timeMillis = timeMillis - 1000;
        String changeTime = new Timestamp(timeMillis).toString();
        stcl.insertObjectToCahngeLogTable("deleted", changeTime, prevObjType, objOwner, objName,
                                          null, null, null, null, null, objOwner, objName);

        // Uses the type of the name-matched snapshot row, not the sampled type, since the dropped
        // object may differ in kind from its replacement.
        if (prevObjType.equals(TYPE_TABLE)) {
            dropSubObjects();
        }

        try {
            // Deletes by prevObjId, which in this path is the id of the row that held the name.
            pwStdl.setIntegerBindVar(pDeleteFromObjectPrev, 1, prevObjId);
            pwStdl.executeUpdate(OBJECTS_PREV_TABLE, pDeleteFromObjectPrev);
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001001", "Failed inserting to %s Table.",
                         new Object[] {OBJECTS_PREV_TABLE}, e);
			throw new PssInspectRunTimeException("Failed inserting to " + OBJECTS_PREV_TABLE + " Table. Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Loads a table's children from the temp tables into the snapshot, logging its indexes and
     * constraints first only when the sample marks the object as new.
     */
    private void createSubObjects(){
        if (isNew) {
            int updatedRows = stcl.insertIndexesToCahngeLogTable(sampleTime, objId);
            updatedRows = stcl.insertConstraintsToChangeLogTable(sampleTime, objId);
        }
        // Each insert copies every row of its temp table with no id filter, so whatever the temp
        // tables hold at this moment is what becomes the snapshot.
        int updatedRows = pwStdl.executeUpdate(TABLES_PREV_TABLE, pInsertToTablePrev);
        updatedRows = pwStdl.executeUpdate(COLUMNS_PREV_TABLE, pInsertToColumnPrev);
        updatedRows = pwStdl.executeUpdate(INDEXES_PREV_TABLE, pInsertToIndexPrev);
        updatedRows = pwStdl.executeUpdate(CONSTRAINTS_PREV_TABLE, pInsertToConstraintPrev);
    }

    /**
     * Adds a snapshot row for an object not yet recorded under this name and id, logging a
     * creation only when the sample flags it as new.
     */
    private void createLogic () {
        if (isNew) {
            stcl.insertObjectToCahngeLogTable("created", ddlTime, objType, objOwner, objName,
                                              null, null, null, null, columnList, objOwner, objName);
        }
        if (objType.equals(TYPE_TABLE)) {
            createSubObjects();
        }
        // The object row is inserted last, after any table children.
        pwStdl.executeUpdate(OBJECTS_PREV_TABLE, pInsertToObjectPrev);
    }

    /**
     * Logs the rename from the name stored under this id to the sampled name, then stores the new
     * name and timestamps on that row.
     */
    private void renameLogic (String lastDdlTime) {
        String changeTime;
        // Uses the sample time when the DDL time has not moved, otherwise the sampled DDL time;
        // changeLogic applies the same rule.
        if (lastDdlTime.equals(ddlTime)) {
            changeTime = sampleTime;
        } else {
            changeTime = ddlTime;
        }
        stcl.insertObjectToCahngeLogTable("renamed", changeTime, objType, objOwner, objName,
                                          null, null, prevObjName, objName, null, objOwner,
                                          objName);
        try {
            // Bind order matches the UPDATE text: name, sample time, DDL time, then the id in the
            // WHERE clause.
            pwStdl.setStringBindVar(pUpdateObjectNameAndDates, 1, objName);
            pwStdl.setDateBindVar(pUpdateObjectNameAndDates, 2, sampleTime);
            pwStdl.setDateBindVar(pUpdateObjectNameAndDates, 3, ddlTime);
            pwStdl.setIntegerBindVar(pUpdateObjectNameAndDates, 4, objId);
            pwStdl.executeUpdate(OBJECTS_PREV_TABLE, pUpdateObjectNameAndDates);
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001001", "Failed inserting to %s Table.",
                         new Object[] {OBJECTS_PREV_TABLE}, e);
			throw new PssInspectRunTimeException("Failed updating " + OBJECTS_PREV_TABLE + " Table. Error message: " + e.getMessage(), e);
        }
    }

    /**
     * Walks a change-query result and logs one "field changed" entry per field whose old and new
     * values differ, returning true if it logged any. type selects where the leading key columns
     * end and what owner, name, column name and index column list go into each entry.
     */
    private boolean checkForCahnges(ResultSet rs, int numOfFields, String currTable, String changeTime, String type) {
            boolean retValue = false;

        try {
        while (rs.next()) {
            String owner;
            String name;
            String columnName;
            String IndexColumnList;
            int startFrom;

            // Column rows carry one key column (the column name), and the owner and name are those
            // of the parent table.
            if (type.equals(TYPE_COLUMN)){
                owner = objOwner;
                name = objName;
                columnName = rs.getString(1);
                IndexColumnList = null;
                startFrom = 1;
            } else if (type.equals(TYPE_INDEX)) {
                owner = rs.getString(1);
                name = rs.getString(2);
                IndexColumnList= rs.getString(3);
                columnName = null;
                startFrom = 3;
            } else if (type.equals(TYPE_CONSTRAINT)) {
                owner = objOwner;
                name = rs.getString(1);
                columnName = null;
                IndexColumnList = null;
                startFrom = 1;
            } else {
                owner = objOwner;
                name = objName;
                columnName = null;
                IndexColumnList = null;
                startFrom = 0;
            }
            // Steps through the triplets three columns at a time. For an index with six fields,
            // startFrom is 3 and i takes the values 4, 7, 10, 13, 16 and 19, with the last triplet
            // at columns 19 to 21, which is the query's final column.
            for (int i = startFrom + 1; i <= startFrom + numOfFields * 3; i = i + 3) {
                String fieldName = rs.getString(i);
                String oldValue = rs.getString(i + 1);
                String newValue = rs.getString(i + 2);
                // Null and empty are treated as equal, so a value going from null to "" is not
                // reported. Values are compared as strings from getString.
                if (oldValue == null) {
                    oldValue="";
                }
                if (newValue == null) {
                    newValue="";
                }
                if (!oldValue.equals(newValue)) {
                    stcl.insertObjectToCahngeLogTable("field changed", changeTime, type,
                                                      owner, name, columnName, fieldName,
                                                      oldValue, newValue, IndexColumnList, objOwner, objName);
                    retValue = true;
                }
            }
        }
        // Closed only when the loop finishes; on an SQLException the exception is rethrown without
        // closing it here.
        rs.close();
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001034", "Failed checking %s Table for changes.",
                         new Object[] {currTable}, e);
            throw new PssInspectRunTimeException("Failed checking " + currTable + " Table for changes. Error message: " + e.getMessage(), e);
        }
        return retValue;
    }

    /**
     * Records what changed on an existing object and refreshes its snapshot. For tables, each
     * child category is compared field by field and checked for added or removed members, and each
     * part of the snapshot is rewritten only when something in that part changed.
     */
    private void changeLogic(String lastDdlTime) {
        String changeTime;
        if (lastDdlTime.equals(ddlTime)) {
            changeTime = sampleTime;
        } else {
            changeTime = ddlTime;
        }

        // Objects other than tables get a single generic "changed" entry with no field comparison.
        if (!objType.equals(TYPE_TABLE)) {
            stcl.insertObjectToCahngeLogTable("changed", changeTime, objType, objOwner, objName,
                                              null, null, null, null, null,objOwner, objName);
        } else {
            String currTable = "NO TABLE";
            int isColumnAddedOrDroped = 0;
            int isIndexAddedOrDroped = 0;
            int isConstraintAddedOrDroped = 0;
            boolean isTableChanged = false;
            boolean isColumnChanged = false;
            boolean isIndexChanged = false;
            boolean isConstraintChanged = false;


            try{

                //Check for changes in the main table data
                currTable = TABLES_PREV_TABLE;
                // The id is bound as a string here, while the delete statements below bind it
                // through setIntegerBindVar.
                pGetChangesInTables.setString(1, objId);
                ResultSet rs = pGetChangesInTables.executeQuery();
                isTableChanged = checkForCahnges(rs, TABLE_NO_FOR_CHANGE, currTable, changeTime, TYPE_TABLE);

                //Check for changes and new/dropped columns
                currTable = COLUMNS_PREV_TABLE;
                pGetChangesInColumns.setString(1, objId);
                rs = pGetChangesInColumns.executeQuery();
                isColumnChanged = checkForCahnges (rs, COLUMN_NO_FOR_CHANGE, currTable, changeTime,TYPE_COLUMN);
                // After comparing columns present on both sides, the helper is asked to log added
                // or dropped columns; a positive count means at least one was logged and forces a
                // refresh below.
                isColumnAddedOrDroped = stcl.insertColumnsToChangeLogTable(sampleTime, objId);

                //Check for changes and new/dropped indexes
                currTable = INDEXES_PREV_TABLE;
                pGetChangesInIndexes.setString(1, objId);
                rs = pGetChangesInIndexes.executeQuery();
                isIndexChanged = checkForCahnges (rs, INDEX_NO_FOR_CHANGE, currTable, changeTime, TYPE_INDEX);
                isIndexAddedOrDroped = stcl.insertIndexesToCahngeLogTable(sampleTime, objId);

                //Check for changes and new/dropped constraints
                currTable = CONSTRAINTS_PREV_TABLE;
                pGetChangesInConstraints.setString(1, objId);
                rs = pGetChangesInConstraints.executeQuery();
                isConstraintChanged = checkForCahnges(rs, CONSTRAINT_NO_FOR_CHANGE, currTable, changeTime,TYPE_CONSTRAINT);
                isConstraintAddedOrDroped = stcl.insertConstraintsToChangeLogTable(sampleTime, objId);


                // Each refresh deletes the snapshot rows for this id and re-copies the whole temp
                // table, in that order, so the category is not duplicated.
                if (isTableChanged) {
                    currTable = TABLES_PREV_TABLE;
                    pwStdl.setIntegerBindVar(pDeleteFromTablePrev, 1, objId);
                    pwStdl.executeUpdate(TABLES_PREV_TABLE, pDeleteFromTablePrev);
                    pwStdl.executeUpdate(TABLES_PREV_TABLE, pInsertToTablePrev);
                }
                // A column change also gets a table-level "changed" entry carrying the sampled
                // column list, which no other category adds.
                if (isColumnChanged || isColumnAddedOrDroped > 0) {
                    stcl.insertObjectToCahngeLogTable("changed", changeTime, objType, objOwner, objName,
							  null, null, null, null, columnList, objOwner, objName);
                    currTable = COLUMNS_PREV_TABLE;
                    pwStdl.setIntegerBindVar(pDeleteFromColumnPrev, 1, objId);
                    pwStdl.executeUpdate(COLUMNS_PREV_TABLE, pDeleteFromColumnPrev);
                    pwStdl.executeUpdate(COLUMNS_PREV_TABLE, pInsertToColumnPrev);
                }

                if (isIndexChanged || isIndexAddedOrDroped > 0) {
                    currTable = INDEXES_PREV_TABLE;
                    pwStdl.setIntegerBindVar(pDeleteFromIndexPrev, 1, objId);
                    pwStdl.executeUpdate(INDEXES_PREV_TABLE, pDeleteFromIndexPrev);
                    pwStdl.executeUpdate(INDEXES_PREV_TABLE, pInsertToIndexPrev);
                }
                if (isConstraintChanged || isConstraintAddedOrDroped > 0) {
                    currTable = CONSTRAINTS_PREV_TABLE;
                    pwStdl.setIntegerBindVar(pDeleteFromConstraintPrev, 1, objId);
                    pwStdl.executeUpdate(CONSTRAINTS_PREV_TABLE, pDeleteFromConstraintPrev);
                    pwStdl.executeUpdate(CONSTRAINTS_PREV_TABLE, pInsertToConstraintPrev);
                }
            } catch (SQLException e) {
                stLogger.log(Level.FINE, "5001035", "Failed getting %s data for changes.",
                             new Object[] {currTable}, e);
                throw new PssInspectRunTimeException("Failed getting " + currTable + " data for changes. Error message: " + e.getMessage(), e);
            }

        }

        // Runs for every object type, so the stored timestamps advance even when nothing else in
        // the snapshot was rewritten.
        try {
            pwStdl.setStringBindVar(pUpdateObjectNameAndDates, 1, objName);
            pwStdl.setDateBindVar(pUpdateObjectNameAndDates, 2, sampleTime);
            pwStdl.setDateBindVar(pUpdateObjectNameAndDates, 3, ddlTime);
            pwStdl.setIntegerBindVar(pUpdateObjectNameAndDates, 4, objId);
            pwStdl.executeUpdate(OBJECTS_PREV_TABLE, pUpdateObjectNameAndDates);
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001036", "Failed updating %s Table.",
                         new Object[] {OBJECTS_PREV_TABLE}, e);
			throw new PssInspectRunTimeException("Failed updating " + OBJECTS_PREV_TABLE + " Table. Error message: " + e.getMessage(), e);
        }
    }


    /**
     * Entry point for one sampled object: loads its attributes, classifies it against the
     * snapshot, runs the matching routine and then executes the change-log batch. Any SQLException
     * ends up as PssInspectRunTimeException.
     */
    public void execute() {

        objName = sttt.getObjName();
        objOwner = sttt.getObjOwner();
        objId = sttt.getObjId();
        objType = sttt.getObjType();
        sampleTime = sttt.getSampleTime();
        // Only the exact string "1" marks the object as new; any other value, including "0",
        // leaves it false.
        if (sttt.getIsNew().equals("1")) {
            isNew = true;
        } else {
            isNew = false;
        }
        ddlTime = sttt.getDdlTime();
        namespace = sttt.getNameSpace();
        columnList = sttt.getColumnList();

        try {
            pGetObj.setString(1, objOwner);
            pGetObj.setString(2, objName);
            pGetObj.setString(3, namespace);
            pGetObj.setString(4, objId);
            ResultSet rs = pGetObj.executeQuery();
            // The aggregate query always yields one row, so the result of next is not checked.
            rs.next();

            int objectState = rs.getInt(1);
            String nameObjId = rs.getString(2);
            prevObjType = rs.getString(3);
            prevObjName = rs.getString(4);
            String lastDtimeByName = rs.getString(5);
            String lastDtimeByObid = rs.getString(6);
            String lastStimeByObid = rs.getString(7);
            String lastDdlTime; //will contains the Date-Time of the last change of this object

            //Save the object id that was refenced by name in a diffrent variable (prevObjId)
            if (nameObjId == null) {
                prevObjId = objId;
            } else {
                prevObjId = nameObjId;
            }

            // Takes the DDL time from the row matched by id when there is one, otherwise from the
            // row matched by name; it stays null when neither matched, which is state 0.
            if (lastDtimeByObid == null) {
                lastDdlTime = lastDtimeByName;
            } else {
                lastDdlTime = lastDtimeByObid;
            }

            //check if the object was not modified  by another sampling during the time of the current (objects with the same OBID)
            if (objectState == 3) {
                // State 3 can come from one row matched both ways or from two different rows. If
                // the name's row has another id, the name moved to this id's object, and state 4
                // drops the old holder and renames this one.
                if (!nameObjId.equals(objId)) {
                    objectState = 4;
                } else {
                    // String comparison of timestamps. It skips the object when this sample is not
                    // newer than the stored sample time, which orders correctly only when both
                    // strings share the same fixed-width format.
                    if (sampleTime.compareTo(lastStimeByObid) <= 0) {
                        objectState = -1;
                    }
                }
            }
            stLogger.log (Level.FINE, objectState + " " +  nameObjId + " " + lastDtimeByName + " " +
                lastStimeByObid + " " + lastDtimeByObid+ " "+objId + " " + objOwner + " " + objName + " " +
                objType + " " + isNew + " " + sampleTime + " " + ddlTime);

            /*
            * The possible Object States:
            *   -1 : the Object was already modified by another sample
            *    0 : New Object
            *    1 : Deleted Object
            *    2 : Object name changed
            *    3 : Object was not renamed (named by the same OBID) might include changes
            *    4 : Object was renamed, either new object created that replace the deleted one
            *        or new name was used(we should check 3 for an already existing name).
            */

            switch (objectState) {
                // Already recorded by a sample at least as recent, so nothing is written apart
                // from the batch execution below.
                case -1: {
                    break;
                }
                // Neither the name nor the id is stored yet.
                case 0: {
                    createLogic();
                    break;
                }
                // The name is stored under a different id and this id is unknown, so the old
                // object is dropped and the new one created.
                case 1: {
                    dropLogic(lastDdlTime);
                    createLogic();
                    break;
                }
                // Only the id is stored, so the object was renamed. Tables are also compared,
                // since a rename may come with other changes.
                case 2: {
                    renameLogic(lastDdlTime);
                    if (objType.equals(TYPE_TABLE)) {
                        changeLogic(lastDdlTime);
                    }
                    break;
                }
                // The same row matches by both name and id and this sample is newer, so it is only
                // checked for changes.
                case 3: {
                    changeLogic(lastDdlTime);
                    break;
                }
                // The name belongs to another stored object and this id is stored under a
                // different name. The first is dropped, using prevObjId from the name match, and
                // then this one is renamed.
                case 4: {
                    dropLogic(lastDdlTime);
                    renameLogic(lastDdlTime);
                    if (objType.equals(TYPE_TABLE)) {
                        changeLogic(lastDdlTime);
                    }
                    break;
                }
            }
            // Runs once after whichever branch was taken, including state -1, and before the
            // lookup result is closed.
            stcl.executeBatch();
            rs.close();
        } catch (SQLException e) {
            stLogger.log(Level.FINE, "5001037", "Failed to execute main logic.", null, e);
            throw new PssInspectRunTimeException("Failed to execute main logic. Error message: " + e.getMessage(), e);
        }
    }

}
