/*
 * Maps Record objects to rows of one database table through JDBC, using connections borrowed from
 * a named ConnectionManager pool. init reads the configuration and builds the insert, update,
 * delete and full-table select statements once, from the stored and load record field lists and
 * the primary-key names. insert, update and delete all run through predefinedQueryExecution, which
 * binds stored values and/or key values in placeholder order. Reading works two ways: find runs a
 * keyed select and returns the first row, while startLoading, getNextLoadedRecord and endLoading
 * stream the whole table through the shared m_con, m_stmt and m_rs fields and must be called in
 * that order. build turns each row into a new load record according to its JDBC column type.
 */
package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.SafeClose;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.Table;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

public class DbDataStore implements DataStoreEngine {

    /**
     * Value stored for a character column whose database value is NULL, so that path never puts
     * null into a string field.
     */
    protected String EMPTY_STRING = "";

    /**
     * Pool name from the "pool" setting; the connections for every statement run by initCon and
     * freeCon are borrowed from and returned to this pool.
     */
    protected String POOL_NAME;

    /**
     * Table name from the "table" setting, pasted as is into every generated statement.
     */
    protected String TABLE_NAME;

    /**
     * Connections Managers Instance
     */
    protected ConnectionManager m_cm;

    /**
     * PK array
     */
    protected String m_pk[];

    protected String m_constraint[];

    /**
     * Record
     */
    protected Record m_storedRecord;

    /**
     * Template for rows read back: build copies it with createNew, and the select column list
     * comes from its field names. init falls back to the stored record when no load-record is
     * configured.
     */
    protected Record m_loadedRecord;

    /**
     * The delete, insert, load and update statements are built once in init and reused for every
     * call; they stay null until init runs.
     */
    protected String m_deleteSQL = null;

    protected String m_insertSQL = null;

    protected String m_loadSQL = null;

    protected String m_updateSQL = null;

    /**
     * Connection currently held by this instance; during a streaming load it serves the cursor in
     * m_rs, which is why find and predefinedQueryExecution set it aside and restore it.
     */
    protected Connection m_con = null;

    /**
     * Open cursor between startLoading and endLoading, read one row at a time by
     * getNextLoadedRecord.
     */
    protected ResultSet m_rs = null;

    protected Statement m_stmt = null;

    /**
     * Substitute for a NULL DECIMAL or NUMERIC column, set from "decimal-default-for-null"; null
     * means no substitute.
     */
    protected Double m_decimalDefalutValueForNull = null;

    /**
     * Keyed-select text per field array. Arrays compare by identity, so an entry is reused only
     * when find receives the same array instance again.
     */
    protected HashMap<String[], String> loadSQLCache = new HashMap<String[], String>();

    /**
     * When true, populateValues cuts string values to the column length from m_ddmlTable, which
     * init loads only in that case.
     */
    protected boolean m_truncateStrings;

    protected Table m_ddmlTable;

    /**
     * Default contructor
     * 
     * @exception DataRepositoryException
     *                if the connection manager is not available
     */
    public DbDataStore() throws DataRepositoryException {
        super();

        try {
            // The manager is a shared instance; if it cannot be obtained the store cannot work, so
            // construction fails with a DataRepositoryException.
            m_cm = ConnectionManager.getInstance();
        } catch (ConnectionPoolException ex) {
            m_cm = null;
            throw new DataRepositoryException(ex);
        }
    }// DbDataStore

    /**
     * Required by the Confurable interface. This method initializes the class with various data
     * (connection pool, table, records);
     * 
     * @param configuration
     *            a Conf object contains the necessary attributes
     * @exception Exception
     *                if the method failed
     */
    public void init(Conf configuration) throws Exception {
        // The pool must already be defined in the manager, otherwise init stops before any
        // statement is built.
        POOL_NAME = configuration.getString("pool");
        if (!m_cm.isPoolDefined(POOL_NAME)) {
            throw new DataRepositoryException("DbDataRepository: pool " + POOL_NAME + " does not exist");

        }

        TABLE_NAME = configuration.getString("table");

        Conf recConf = configuration.getConf("stored-record");
        m_storedRecord = (Record) InstanceFactory.newInstance(recConf);

        // A missing load-record section raises ConfigurationException, which is handled by reading
        // and writing with the same record shape.
        try {
            recConf = configuration.getConf("load-record");
            m_loadedRecord = (Record) InstanceFactory.newInstance(recConf);
        } catch (ConfigurationException e) {
            m_loadedRecord = m_storedRecord;
        }

        // Key column names come from the "name" attribute of each "pk" entry; their order sets the
        // order of the key placeholders in update and delete.
        m_pk = configuration.getStringArray("pk", "name");

        m_constraint = configuration.getStringArray("constraint", "name");

        String decimalDefalutValueForNull = configuration.getString("decimal-default-for-null", null);
        if (decimalDefalutValueForNull != null) {
            // For example, a setting of "0" makes NULL decimal columns load as 0, a long for scale
            // 0 and a double otherwise.
            m_decimalDefalutValueForNull = Double.parseDouble(decimalDefalutValueForNull);
        }

        m_truncateStrings = configuration.getBoolean("truncate-strings", false);
        if (m_truncateStrings) {
            String portalName = "pw";
            m_ddmlTable = DdmlFilesReader.getInstance(portalName).getTable(TABLE_NAME, false);
        }
        // The statements are built last because they need TABLE_NAME, both records and m_pk set
        // above; an overriding build method sees those fields already filled.
        buildInsertSQL();
        buildLoadSQL();
        buildUpdateSQL();
        buildDeleteSQL();

    }// init

    /*
     * INSERT
     */
    public int insert(Record rec) throws DataRepositoryException {

        // Binds only the stored values, in column order, and returns the row count from
        // executeUpdate.
        return predefinedQueryExecution(rec, m_insertSQL, true, false, "9010006");

    }

    /*
     * UPDATE
     */
    public int update(Record rec) throws DataRepositoryException {

        // Binds the stored values for the set list first, then the key values for the where
        // clause: with stored fields a, b and key id the statement is update T set a=?,b=? where
        // id=?, filled at positions 1, 2 and 3.
        return predefinedQueryExecution(rec, m_updateSQL, true, true, "9010007");

    }

    /*
     * DELETE
     * 
     * @see
     * com.sydalia.api.dataloader.infra.datarepository.datastoreengine.DataStoreEngine#delete(com
     * .precise.api.dataloader.infra.record.Record)
     */
    public int delete(Record rec) throws DataRepositoryException {

        // Binds only the key values, starting at position 1, since the delete statement has no set
        // list.
        return predefinedQueryExecution(rec, m_deleteSQL, false, true, "9010008");

    }

    /*
     * LOAD
     */
    public synchronized Record find(ReadOnlyRecord r, String[] byFields) throws DataRepositoryException {
        Record rec = null;
        String sqlStatment = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A streaming load may be holding m_con, so it is set aside and a separate pooled
        // connection is used; the finally block returns that one and puts the load connection
        // back.
        Connection loadingCon = m_con;
        m_con = null;
        try {
            initCon();
            sqlStatment = getLoadSQLWithWhere(byFields);
            stmt = m_con.prepareStatement(sqlStatment);
            // Placeholders are filled from position 1 in the order of byFields, matching the where
            // clause built for the same array.
            populateFieldsValues(sqlStatment, stmt, 1, r, byFields);
            rs = stmt.executeQuery();
            // Only the first matching row becomes a record and any further rows are ignored; with
            // no row the method returns null, and the finally block still releases the resources.
            if (rs != null && rs.next()) {
                rec = build(rs);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.severe("9010010", sqlStatment);
            throw new DataRepositoryException(e);
        } finally {
            SafeClose.closeRS(rs);
            SafeClose.closeStatement(stmt);
            freeCon();
            m_con = loadingCon;
            rs = null;
            stmt = null;
        }
        return rec;
    }

    private String getLoadSQLWithWhere(String[] byFields) {
        // Only the synchronized find calls this private method, so the unsynchronized map is used
        // under the instance lock.
        String sql = loadSQLCache.get(byFields);
        if (sql == null) {
            sql = buildLoadSQLWithWhere(byFields);
            loadSQLCache.put(byFields, sql);
        }
        return sql;
    }

    /**
     * With byFields {a, b} on table T this yields select <load columns> from T where a= ? AND b=
     * ?.
     */
    protected String buildLoadSQLWithWhere(String[] byFields) {

        StringBuffer sql = new StringBuffer("select ");
        sql.append(buildFieldsName(m_loadedRecord));
        sql.append(" from ");
        sql.append(TABLE_NAME);
        sql.append(" where ");
        int fieldLen = byFields.length;
        for (int i = 0; i < fieldLen; i++) {
            sql.append(byFields[i]);
            sql.append("= ?");
            if (i != fieldLen - 1) {
                sql.append(" AND ");
            }
        }
        return sql.toString();
    }

    /**
     * The cursor stays open after return; the caller reads it with getNextLoadedRecord and must
     * finish with endLoading, which closes it and returns the connection.
     */
    public synchronized void startLoading() throws DataRepositoryException {
        sync();
        try {
            initCon();
            m_stmt = m_con.createStatement();
            m_rs = m_stmt.executeQuery(m_loadSQL);
        } catch (SQLException e) {
            Logger.severe("9010005", m_loadSQL);
            // The statement is closed and cleared here, so endLoading finds no statement left and
            // only releases the connection.
            SafeClose.closeStatement(m_stmt);
            m_stmt = null;
            endLoading();
            throw new DataRepositoryException(e);
        } catch (ConnectionPoolException e) {
            Logger.severe("9010005", m_loadSQL);
            endLoading();
            throw new DataRepositoryException(e);
        }
    }

    /**
     * Closes the statement and result set, returns the connection and clears the fields so a later
     * startLoading starts fresh; it is also the error path of startLoading and
     * getNextLoadedRecord.
     */
    public synchronized void endLoading() {
        SafeClose.closeStatement(m_stmt);
        SafeClose.closeRS(m_rs);
        freeCon();
        m_rs = null;
        m_stmt = null;
    }

    /**
     * Not synchronized and valid only after a successful startLoading, since it reads m_rs
     * directly; it returns null once the cursor is exhausted, and the caller still has to call
     * endLoading.
     */
    public Record getNextLoadedRecord() throws DataRepositoryException {
        Record rec = null;
        try {
            if (m_rs.next()) {
                rec = build(m_rs);
            }
        } catch (DataRepositoryException e) {
            // close resource
            Logger.severe("9010005", m_loadSQL);
            // On failure the cursor and connection are released before the error propagates, so
            // reading cannot continue without a new startLoading.
            endLoading();
            throw e;
        } catch (SQLException e) {
            Logger.severe("9010005", m_loadSQL);
            endLoading();
            throw new DataRepositoryException(e);
        }
        return rec;
    }

    public void sync() throws DataRepositoryException {
        return;

    }

    /***************************** Protected Methods *********************************/

    /**
     * Build a the whole record object from the scrollable result set <br>
     * according to the names and types in the meta data
     * 
     * @param rs
     *            a ResultSet object
     * @return a record object with all fields according to the rs
     * @exception DataRepositoryException
     *                if failed to build the record
     */
    protected Record build(ResultSet rs) throws DataRepositoryException {
        // Each row fills a fresh copy of the load record, with field names taken from the result
        // set metadata rather than from the record's field list.
        Record retRecord = m_loadedRecord.createNew();

        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int colNum = rsmd.getColumnCount();
            for (int idx = 1; idx <= colNum; idx++) {// all indexes starts from
                // 1
                int fieldType = rsmd.getColumnType(idx);
                String fieldName = rsmd.getColumnName(idx);
                switch (fieldType) {
                // Datatypes
                // not supported yet ,throw an expception
                    case Types.BIT:
                    // Binary, object and large-object types end the whole build with an error, so
                    // one such column in the load record makes every row fail.
                    case Types.LONGVARBINARY:
                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.OTHER:
                    case Types.JAVA_OBJECT:
                    case Types.DISTINCT:
                    case Types.STRUCT:
                    case Types.ARRAY:
                    case Types.BLOB:
                    case Types.CLOB:
                    case Types.REF: {
                        throw new DataRepositoryException("DbDaraRepository:build got an unhandled type " + fieldType);
                    }
                    case Types.LONGVARCHAR:
                    case Types.CHAR:
                    case Types.VARCHAR: {
                        // NULL text becomes EMPTY_STRING, so these fields never carry null.
                        String val = rs.getString(idx);
                        if (val != null) {
                            retRecord.setStringValue(fieldName, val);
                        } else {
                            retRecord.setStringValue(fieldName, EMPTY_STRING);
                        }
                        break;
                    }
                    // TINYINT, SMALLINT and INTEGER are all widened to long; through the JDBC
                    // primitive getters a NULL reads as 0.
                    case Types.TINYINT: {
                        long val = rs.getByte(idx);
                        retRecord.setLongValue(fieldName, val);
                        break;
                    }
                    case Types.BIGINT: {
                        // A NULL BIGINT reads as 0 through the JDBC primitive getter.
                        long val = rs.getLong(idx);
                        retRecord.setLongValue(fieldName, val);
                        break;
                    }
                    case Types.NULL: {
                        break;
                    }
                    case Types.DECIMAL:
                    case Types.NUMERIC: {
                        // Scale picks the type: NUMERIC(10,0) holding 42 is stored as long 42,
                        // NUMERIC(10,2) holding 12.34 as double 12.34; a configured default of 7.9
                        // in a scale-0 column becomes 7 through longValue.
                        int scale = rsmd.getScale(idx);
                        BigDecimal bigDecimal = rs.getBigDecimal(idx);
                        // The default replaces NULL before the scale check, so it follows the same
                        // long-or-double rule.
                        if (bigDecimal == null && m_decimalDefalutValueForNull != null) {
                            bigDecimal = new BigDecimal(m_decimalDefalutValueForNull);
                        }

                        if (0 == scale) {
                            long val = bigDecimal.longValue();
                            retRecord.setLongValue(fieldName, val);
                        } else {
                            double val = bigDecimal.doubleValue();
                            retRecord.setDoubleValue(fieldName, val);
                        }
                        break;
                    }
                    case Types.INTEGER: {
                        long val = rs.getInt(idx);
                        retRecord.setLongValue(fieldName, val);
                        break;
                    }
                    case Types.SMALLINT: {
                        long val = rs.getShort(idx);
                        retRecord.setLongValue(fieldName, val);
                        break;
                    }
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE: {
                        double val = rs.getDouble(idx);
                        retRecord.setDoubleValue(fieldName, val);
                        break;
                    }
                    case Types.DATE: {
                        Date val = rs.getDate(idx);
                        retRecord.setDateValue(fieldName, val);
                        break;
                    }
                    case Types.TIME: {
                        Date val = rs.getTime(idx);
                        retRecord.setDateValue(fieldName, val);
                        break;
                    }
                    case Types.TIMESTAMP: {
                        Timestamp ts = rs.getTimestamp(idx);
                        // A NULL TIMESTAMP leaves the date at 0, as setDateValue cannot take null.
                        if (ts != null) {
                            long sec = ts.getTime(); // milliseconds
                            // getTime already holds the milliseconds, so the nanos part is not
                            // added again.
                            Date val = new Date(sec);
                            retRecord.setDateValue(fieldName, val);
                        }
                        break;
                    }
                    default: {
                        // Any other type is read as text, and unlike the character case a NULL is
                        // passed on as null rather than EMPTY_STRING.
                        String val = rs.getString(idx);
                        retRecord.setStringValue(fieldName, val);
                        break;
                    }
                }// switch
            }
            return retRecord;
        } catch (SQLException ex) {
            throw new DataRepositoryException(ex);
        }
    }// build

    /**
     * populate the sql prepared statement with the stored fields values
     * 
     * @param stmt
     *            a prepated statement object
     * @param rec
     *            a record obj contains the all data
     * @param paramStart
     *            the index when to start replacing the ? wildcards contained in the prepated sql
     *            statement
     * @return the index following the last replaced value
     * @throws SQLException
     *             if the stored fields iterator fails or the prepated statements fails
     */
    protected int populateValues(String sqlStatment, PreparedStatement stmt, int paramStart, ReadOnlyRecord rec)
            throws SQLException {
        StringBuffer sqlStatmentForDebug = new StringBuffer("(");
        boolean firstElement = true;

        // Values are bound in the order of m_storedRecord's field names, the same enumeration that
        // built the insert column list and the update set list; the values themselves are read
        // from rec by name.
        Enumeration<String> en = m_storedRecord.getFieldsName();
        Object val = null;
        while (en.hasMoreElements()) {
            String fieldName = en.nextElement().toString();
            val = rec.getFieldValue(fieldName);

            // A java.util.Date is bound as a Timestamp with the same millisecond value.
            if (val instanceof Date) {
                val = new Timestamp(((Date) val).getTime());
            }

            /* truncate strings to the column length */
            if (m_truncateStrings && val instanceof String) {
                // For example, with a 10-character column the value abcdefghijkl is bound as
                // abcdefghij; every stored string field must exist as a column in the table
                // description.
                int maxSize = m_ddmlTable.getColumn(fieldName).getDataLength();
                if (((String) val).length() > maxSize) {
                    val = ((String) val).substring(0, maxSize);
                }
            }

            try {
                stmt.setObject(paramStart, val);

                // The debug text lists only values that were bound, such as ('abc',5), and is
                // traced at FINE level once all are bound.
                if (firstElement) {
                    firstElement = false;
                } else {
                    sqlStatmentForDebug.append(",");
                }
                if (val instanceof String) {
                    sqlStatmentForDebug.append("'" + val + "'");
                } else {
                    sqlStatmentForDebug.append(val);
                }
            } catch (SQLException sqlEx) {
                // The failing value, its position and the statement are logged before the
                // SQLException is rethrown unchanged.
                Logger.severe("9010009", val, new Integer(paramStart), sqlStatment);
                throw sqlEx;
            }
            paramStart++;
        }
        sqlStatmentForDebug.append(")");
        Logger.trace(LoggerContextInterface.DL_REPOSITORY, Logger.FINE, sqlStatmentForDebug);
        // The returned position is the next free placeholder, so update goes on with the key
        // values from there.
        return paramStart;
    }

    /**
     * Binds rec's values for the named fields from paramStart on, converting dates like
     * populateValues but without truncation; with fields {id, ver} and paramStart 3 it fills
     * positions 3 and 4 and returns 5.
     */
    protected int populateFieldsValues(String sqlStatment, PreparedStatement stmt, int paramStart, ReadOnlyRecord rec,
            String[] fields) throws SQLException {
        int len = fields.length;
        int idx = 0;
        while (idx < len) {
            String fn = fields[idx];
            Object val = rec.getFieldValue(fn);
            if (val instanceof Date) {
                val = new Timestamp(((Date) val).getTime());
            }
            try {
                stmt.setObject(paramStart, val);
            } catch (SQLException sqlEx) {
                Logger.severe("9010009", val, new Integer(paramStart), sqlStatment);
                throw sqlEx;
            }
            paramStart++;
            idx++;
        }
        return paramStart;
    }

    /**
     * populate the sql prepared statement with the pk fields values
     * 
     * @param stmt
     *            a prepated statement object
     * @param rec
     *            a record obj contains the pk data
     * @param paramStart
     *            the index when to start replacing the ? wildcards contained in the prepated sql
     *            statement
     * @return the index following the last replaced value
     * @throws SQLException
     *             if the prepated statements fails
     */
    protected int populatePKValues(String sqlStatement, PreparedStatement stmt, int paramStart, ReadOnlyRecord rec)
            throws SQLException {
        // Key values are bound in m_pk order, matching the and-joined where clause from
        // buildPKFieldsEQValuesPlaceHolder.
        return populateFieldsValues(sqlStatement, stmt, paramStart, rec, m_pk);

    }

    /**
     * Build the SQL Load Statment
     */
    protected void buildLoadSQL() {
        // Reads every row of the table; the column order follows m_loadedRecord, but build takes
        // the names from the metadata.
        m_loadSQL = "select " + buildFieldsName(m_loadedRecord) + " from " + TABLE_NAME;
    }


    /**
     * Build the SQL Insert Statment
     */
    protected void buildInsertSQL() {
        // With stored fields a, b and c on table T this gives insert into T(a,b,c) values(?,?,?),
        // one placeholder per field.
        m_insertSQL = "insert into " + TABLE_NAME + "(" + buildFieldsName(m_storedRecord) + ") values("
                + buildValuesPlaceHolder(m_storedRecord) + ")";
    }

    protected void buildUpdateSQL() {
        m_updateSQL = "update " + TABLE_NAME + " set " + buildFieldsEQValuesPlaceHolder(m_storedRecord) + " where "
                + buildPKFieldsEQValuesPlaceHolder();
    }

    protected void buildDeleteSQL() {
        m_deleteSQL = "delete from " + TABLE_NAME + " where " + buildPKFieldsEQValuesPlaceHolder();
    }


    /**
     * Build a list of the record fields names for SQL Statment
     */
    protected String buildFieldsName(Record rec) {
        Enumeration<String> en = rec.getFieldsName();
        StringBuffer sb = new StringBuffer(1024);
        if (en.hasMoreElements()) {
            sb.append(en.nextElement().toString());
        }

        while (en.hasMoreElements()) {
            sb.append(",");
            sb.append(en.nextElement().toString());
        }

        return sb.toString();
    }

    /**
     * Emits one ? per field name in the same enumeration order, so placeholder positions line up
     * with buildFieldsName.
     */
    protected String buildValuesPlaceHolder(Record rec) {
        Enumeration<String> en = rec.getFieldsName();
        StringBuffer sb = new StringBuffer(1024);
        if (en.hasMoreElements()) {
            sb.append("?");
            en.nextElement();
        }

        while (en.hasMoreElements()) {
            sb.append(",?");
            en.nextElement();
        }

        return sb.toString();
    }

    protected String buildFieldsEQValuesPlaceHolder(Record rec) {
        Enumeration<String> en = rec.getFieldsName();
        StringBuffer sb = new StringBuffer(1024);
        if (en.hasMoreElements()) {
            sb.append(en.nextElement().toString());
            sb.append("=?");
        }

        while (en.hasMoreElements()) {
            sb.append(",");
            sb.append(en.nextElement().toString());
            sb.append("=?");
        }

        return sb.toString();
    }

    /**
     * Key columns are joined with and: pk {id, ver} gives id=? and ver=?.
     */
    protected String buildPKFieldsEQValuesPlaceHolder() {
        StringBuffer sb = new StringBuffer(1024);
        int len = m_pk.length;
        if (len > 0) {
            sb.append(m_pk[0]);
            sb.append("=?");
        }

        for (int idx = 1; idx < len; idx++) {
            sb.append(" and ");
            sb.append(m_pk[idx]);
            sb.append("=?");
        }

        return sb.toString();
    }

    /**
     * Shared runner for insert, update and delete: requested stored values take positions from 1
     * and key values follow. It borrows its own connection through m_con, setting the load
     * connection aside and restoring it in finally; errorCode is only passed to the log.
     */
    protected synchronized int predefinedQueryExecution(Record rec, String sql, boolean populateValues,
            boolean populatePKValues, String errorCode) throws DataRepositoryException {
        PreparedStatement stmt = null;
        int ret = 0;
        Connection loadingCon = m_con;
        m_con = null;
        try {
            initCon();
            stmt = m_con.prepareStatement(sql);
            int pos = 1;
            if (populateValues) {
                pos = populateValues(sql, stmt, pos, rec);
            }
            if (populatePKValues) {
                pos = populatePKValues(sql, stmt, pos, rec);
            }
            // The affected-row count is returned; 0 means no row matched, which is not treated as
            // an error here.
            ret = stmt.executeUpdate();
        } catch (ConnectionPoolException e) {
            Logger.severe(errorCode, sql);
            throw new DataRepositoryException(e);
        } catch (SQLException e) {
            Logger.severe(errorCode, sql);
            throw new DataRepositoryException(e);
        } catch (Exception e) {
            Logger.severe(errorCode, sql);
            throw new DataRepositoryException(e);
        } finally {
            SafeClose.closeStatement(stmt);
            freeCon();
            m_con = loadingCon;
            stmt = null;
        }
        return ret;
    }

    /**
     * Init db connection
     */
    protected synchronized void initCon() throws ConnectionPoolException {
        // Overwrites m_con without releasing a previous value, so callers clear or set it aside
        // first.
        m_con = m_cm.getConnection(POOL_NAME);
    }

    /**
     * Free db connection
     */
    protected synchronized void freeCon() {
        m_cm.freeConnection(POOL_NAME, m_con);
        m_con = null;
    }
}// class
