/*
 * Keeps one row per instance, table and summary level in PS_PWTR_TABLE_RANGE, holding the earliest
 * and latest timestamps loaded into that data table, and caches the row's start and end times in
 * the object. The constructors check the instance id against the instance and environment tables,
 * then getInfo reads the range row or, when none exists, derives MIN and MAX of the data table's
 * timestamp column and inserts a row. The update methods later widen or rewrite the range, either
 * from given timestamps or by scanning the data table or a temp table. Each write updates the
 * cached m_startTime, m_endTime and m_rowExists, which checkIfTimestampIsLoaded and the getters
 * read.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * A class to manage the Performance Warehouse PS_PWTR_TABLE_RANGE table.  This table is used to
 * track the starting and ending time range for individual tables.  When a table is loaded
 * the starting and ending time range may be updated.
 */

public class TimeRangeTableManager
{
    /**
     * Column labels used to read the two timestamps back from the GET_INFO result by name rather
     * than by position.
     */
    private static final String PWTR_START_TIMESTAMP = "PWTR_START_TIMESTAMP";
    private static final String PWTR_END_TIMESTAMP = "PWTR_END_TIMESTAMP";

    /**
     * The lookup matches on instance and table only, not on summary level, so with several level
     * rows for one table the first row the database returns is the one cached.
     */
    private static final String GET_INFO =
        "SELECT PWTR_PWII_ID, PWTR_TABLE_NAME, PWTR_SUMMARY_LEVEL, PWTR_START_TIMESTAMP," +
        "PWTR_END_TIMESTAMP " +
        "FROM PS_PWTR_TABLE_RANGE " +
        "WHERE PWTR_PWII_ID = ? AND PWTR_TABLE_NAME = ?";

    /**
     * Deletes by instance and table with no summary level condition, so rows for every summary
     * level of that table are removed together.
     */
    private static final String DELETE_TRTM =
        "DELETE FROM PS_PWTR_TABLE_RANGE WHERE PWTR_PWII_ID = ? " +
        "AND PWTR_TABLE_NAME = ?";

    /**
     * PWTR_FIRST_LOAD is bound to the same value as the start timestamp by the callers, so both
     * columns move together.
     */
    private static final String UPDATE_START_TIME =
        "UPDATE PS_PWTR_TABLE_RANGE SET PWTR_START_TIMESTAMP = ?, PWTR_FIRST_LOAD = ? " +
        "WHERE PWTR_PWII_ID = ? AND PWTR_TABLE_NAME = ? " +
        "AND PWTR_SUMMARY_LEVEL = ?";

    private static final String UPDATE_END_TIME =
        "UPDATE PS_PWTR_TABLE_RANGE SET PWTR_END_TIMESTAMP = ? " +
        "WHERE PWTR_PWII_ID = ? AND PWTR_TABLE_NAME = ? " +
        "AND PWTR_SUMMARY_LEVEL = ?";

    /**
     * Parameter order is start, first load, end, instance, table, summary level; updateTimeRange
     * binds all six in that order.
     */
    private static final String UPDATE_RANGE =
        "UPDATE PS_PWTR_TABLE_RANGE SET PWTR_START_TIMESTAMP = ?, PWTR_FIRST_LOAD = ? , " +
        "PWTR_END_TIMESTAMP = ? WHERE PWTR_PWII_ID = ? AND PWTR_TABLE_NAME = ? " +
        "AND PWTR_SUMMARY_LEVEL = ?";

    /**
     * Existence probe: any returned row means the id is a known instance.
     */
    private static final String IS_INSTANCE_EXIST =
        "SELECT 1 FROM PW_PWII_INSTANCE_ID WHERE PWII_ID = ?";

    /**
     * Second probe, used only when the instance probe finds nothing; a hit here makes the id count
     * as an environment and resets the cached instance id to 0.
     */
    private static final String IS_ENV_EXIST =
        "SELECT 1 FROM PS_INEN_ENVIRONMENT WHERE INEN_ID = ?";

    /**
     * The insert leaves PWTR_FIRST_LOAD unset, so only the UPDATE statements ever write it.
     */
    private static final String INSERT_TABLE_INFO =
        "INSERT INTO PS_PWTR_TABLE_RANGE(PWTR_PWII_ID, PWTR_TABLE_NAME, PWTR_START_TIMESTAMP, " +
        "PWTR_END_TIMESTAMP, PWTR_SUMMARY_LEVEL) values(?,?,?,?,?)";

    /**
     * Caller's connection; reads and several updates run on it, while inserts and full range
     * updates borrow a separate pooled connection.
     */
    private Connection m_conn = null;
    private ConnectionManager m_cm = null;
    /**
     * May be rewritten to 0 by isInstanceExist when the id belongs to an environment; from then on
     * every query and write uses 0, and 0 makes the MIN/MAX scans cover the whole data table.
     */
    private int m_instanceId = -1;
    private String m_tableName = null;
    private int m_summaryLevel = 0;
    /**
     * Cached range bounds; null means the bound is unknown. They are set by getInfo, the create
     * and update methods, and cleared by clearStatement.
     */
    private Timestamp m_startTime = null;
    private Timestamp m_endTime = null;
    /**
     * True once a range row is known to exist, either read by getInfo or inserted or found as a
     * duplicate by createTimeRange; deleteTableRange sets it back to false, after which the update
     * methods insert instead of update.
     */
    private boolean m_rowExists = false;
    /**
     * Result of the existence probe made in the constructor; final, so it is not recomputed even
     * when the instance id is later reset to 0.
     */
    private final boolean m_isInstanceExists;

    /**
     * Shared by all instances and also by the static deleteTableRange, which has no object to log
     * through.
     */
    static Logger logger = LogService.loadLogger("com.sydalia.shared.pw",
            null,"IN", "INBA", null,
            null, false,null);


    /**
     * Turns off auto-commit on the caller's connection, records the keys, probes the instance id
     * and then always calls getInfo, so an unknown non-zero instance id makes construction fail
     * with an InfraException, while a missing range row is created on the spot.
     */
    public TimeRangeTableManager(Connection conn, int instanceId, String tableName, int summaryLevel)
        throws PssInternalException
    {
        m_conn = conn;
        m_cm = ConnectionManager.getInstance();
        try
        {
             // Auto-commit is switched off here only; this constructor's own statements on m_conn
             // are therefore not committed until the caller commits, while the second constructor
             // leaves the connection's mode as it was.
             m_conn.setAutoCommit(false);
        }
        catch (SQLException sqle)
        {
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
        m_instanceId = instanceId;
        m_tableName = tableName;
        m_summaryLevel = summaryLevel;

        // Must run after the keys are assigned, because the probe can reset m_instanceId to 0 for
        // an environment id.
        m_isInstanceExists = isInstanceExist(m_instanceId);
        // Reads or creates the range row; with no matching row and a valid id this inserts a row
        // built from the data table's current MIN and MAX timestamps.
        getInfo();
    }

    /**
     * Constructor.
     */
    public TimeRangeTableManager(Connection conn, int instanceId, String tableName,
                                 int summaryLevel,boolean testExistence)
            throws PssInternalException
    {
        // Same setup as the other constructor but without changing auto-commit, and getInfo runs
        // only when the id is found or testExistence is true; for an unknown non-zero id with
        // testExistence true, getInfo throws, and with it false the object is left with null
        // bounds and rowExists false.
        m_conn = conn;
        m_cm = ConnectionManager.getInstance();
        m_instanceId = instanceId;
        m_tableName = tableName;
        m_summaryLevel = summaryLevel;

        m_isInstanceExists = isInstanceExist(m_instanceId);
        //need to run this only if Instance exists
        // or testExistence is set to true

        if (m_isInstanceExists || testExistence) {
            getInfo();
        }
    }

    /**
     * Reports the constructor's probe result; an environment id also counts as existing here.
     */
    public boolean isInstanceExist() {
        return m_isInstanceExists;
    }

    /**
     * Extracts data from Database
     */

    private void getInfo()
        throws PssInternalException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // A matching row sets the cache and m_rowExists; otherwise the row is created from the
            // data table. A row with a null start but a non-null end is repaired at once by
            // rescanning the data table.
            pstmt = m_conn.prepareStatement(GET_INFO);
            pstmt.setInt(1, m_instanceId);
            pstmt.setString(2, m_tableName);

            rs = pstmt.executeQuery();
            if (rs.next())
            {
                m_startTime = rs.getTimestamp(PWTR_START_TIMESTAMP);
                m_endTime = rs.getTimestamp(PWTR_END_TIMESTAMP);
                m_rowExists = true;

                // Repair case: start missing while end is known, so both bounds are recomputed
                // from the data table and written back through updateMinMaxFromTable.
                if (m_startTime == null && m_endTime != null) {
                    updateMinMaxFromTable();
                }

                rs.close();
                pstmt.close();
                return;
            }

            //Table ranges does not exists create it
            rs.close();
            pstmt.close();
            // Instance 0 skips this check, so an environment id (reset to 0) or a literal 0 always
            // reaches createTimeRange; a non-zero id unknown to both lookup tables stops here with
            // message 2050058.
            if (m_instanceId != 0 && (!isInstanceExist())) {
                throw new InfraException(null, logger.getMSGTranslation(
                        "2050058", null, new Object[]{
                        new Integer(m_instanceId)}));
            }
            // Falls back to scanning the data table, which also inserts the new row and sets
            // m_rowExists.
            createTimeRange();
        }
        catch (SQLException sqle)
        {
            logger.log(Level.CONFIG, "2050323", null, new Object[]
                    {GET_INFO}, sqle);
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
        finally
        {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    logger.log(Level.CONFIG, "Unable to close the statement", e);
                }
            }
        }
    }


    /**
     * Used to determine if the instance or environment exists or not.
     */

    private boolean isInstanceExist(int instanceId) throws PssInternalException
    {
        PreparedStatement pstmt = null;
        PreparedStatement pstmt1 = null;
        ResultSet rset = null;
        ResultSet rset1 = null;
        // Starts as true so that a hit in the instance table returns true without touching the
        // environment table; it becomes false only when both lookups find nothing.
        boolean exist = true;

        try
        {
            pstmt = m_conn.prepareStatement(IS_INSTANCE_EXIST);
            pstmt.setInt(1, instanceId);
            rset = pstmt.executeQuery();
            // Only on a miss in the instance table is the environment table consulted, and only
            // that path can change m_instanceId.
            if (!rset.next()) {
                pstmt1 = m_conn.prepareStatement(IS_ENV_EXIST);
                pstmt1.setInt(1, instanceId);
                rset1 = pstmt1.executeQuery();
                if (!rset1.next()) {
                    exist = false;
                } else {
                    // An environment id is stored as instance 0, so later range rows and MIN/MAX
                    // scans use 0, which the scan methods treat as the whole table.
                    m_instanceId = 0;
                }

                rset1.close();
                pstmt1.close();
            }

            pstmt.close();
            rset.close();
        }
        catch (SQLException sqle)
        {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (pstmt1 != null) {
                    pstmt1.close();
                }
                if (rset != null) {
                    rset.close();
                }
                if (rset1 != null) {
                    rset1.close();
                }
            } catch (SQLException e) {
                logger.log(Level.CONFIG, "Unable to close the statement", e);
            }
            logger.log(Level.CONFIG, "2050323", null, new Object[]
                    {IS_INSTANCE_EXIST}, sqle);
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }

        return exist;
    }

    /**
     * Inserts the time range row with the given start and end times
     */
    private void createTimeRange(Timestamp sTime, Timestamp eTime) throws PssInternalException
    {
        // Sets the cache to the given bounds, then inserts the row on a connection taken from the
        // same pool as m_conn; either bound may be null and is then written as SQL NULL.
        PreparedStatement pstmt = null;
        Connection con = null;

        try
        {
            // m_conn must be a ConnectionTimestamp, since its pool name picks the pool the insert
            // connection is borrowed from.
            String poolName = ((ConnectionTimestamp)m_conn).getPoolName();
            con = m_cm.getConnection(poolName);

            // The cache takes the given values before the insert runs, so it holds them even when
            // the insert then fails.
            m_startTime = sTime;
            m_endTime = eTime;

            pstmt = con.prepareStatement(INSERT_TABLE_INFO);

            pstmt.setInt(1, m_instanceId);
            pstmt.setString(2, m_tableName);

            if (null != m_startTime) {
                pstmt.setTimestamp(3, m_startTime);
            } else {
                pstmt.setNull(3, java.sql.Types.TIMESTAMP);
            }
            if (null != m_endTime) {
                pstmt.setTimestamp(4, m_endTime);
            } else {
                pstmt.setNull(4, java.sql.Types.TIMESTAMP);
            }

            pstmt.setInt(5, m_summaryLevel);
            pstmt.executeUpdate();
            m_rowExists = true;
        }
        catch (SQLException sqle)
        {
        	/* a unique constraint violation means the row already exists */
        	if (sqle.getErrorCode() == 1) {
        		// Error code 1 is treated as a duplicate-row error, so a row that already exists
        		// counts as success and later calls update it instead.
        		m_rowExists = true;
        	}
        	else {
                logger.log(Level.CONFIG, "2050323", null, new Object[]
                        {INSERT_TABLE_INFO}, sqle);
                throw new InfraException(sqle, logger.getMSGTranslation(
                        "2050160", null, new Object[] {m_tableName,
                        Integer.toString(m_instanceId),
                        Integer.toString(m_summaryLevel)}));        		
        	}
        }
        catch (ConnectionPoolException cpe)
        {
            throw new InfraException(cpe, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    logger.log(Level.CONFIG, "Unable to close the statement", e);
                }
                pstmt = null;
            }

            if (con != null) {
                try {
                    // Returns the borrowed connection to the pool whether or not the insert
                    // succeeded.
                    m_cm.freeConnection(con);
                } catch (Exception e) {
                    logger.log(Level.CONFIG, "Unable to close the connection", e);
                }
            }
        }
    }

    /**
     * Creates the time range based on min(timestamp) and max(timestamp)
     */
    private void createTimeRange() throws PssInternalException
    {
        // Characters 3 to 6 of the table name give the column prefix; for "PW_ORAC_ACTIONS_H" this
        // yields "ORAC", so the query reads ORAC_TIMESTAMP and filters on ORAC_PWII_INSTANCE_ID.
        // Table names shorter than seven characters throw StringIndexOutOfBoundsException.
        String shortTableName = m_tableName.substring(3,7);
        PreparedStatement pstmt = null;
        Connection con = null;
        String sqlQuery = null;

        try
        {
            String poolName = ((ConnectionTimestamp)m_conn).getPoolName();
            con = m_cm.getConnection(poolName);

            boolean isPFLocks = false;
            // The type of the "pw" pool selects the SQL dialect: "oracle" uses two scalar
            // subqueries over DUAL, "mssql" and "hsql" use one SELECT with a NOLOCK hint, and any
            // other value raises an InfraException.
            String dbmsType = m_cm.getPoolType("pw");

            if( dbmsType.equals("oracle") )
            {
                // Instance 0 scans every row of the data table; any other id restricts both MIN
                // and MAX to that instance, which is why the id is bound twice in the Oracle form.
                if(m_instanceId == 0) {
                    sqlQuery = "SELECT ( SELECT MIN("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+"),"+
                        "( SELECT MAX("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+") FROM DUAL";
                    pstmt = m_conn.prepareStatement(sqlQuery);
                }
                else {
                    sqlQuery = "SELECT ( SELECT MIN("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+" WHERE "+
                        shortTableName+"_PWII_INSTANCE_ID = ?),"+
                        "( SELECT MAX("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+" WHERE "+
                        shortTableName+"_PWII_INSTANCE_ID = ?) FROM DUAL";
                    pstmt = m_conn.prepareStatement(sqlQuery);
                    pstmt.setInt(1, m_instanceId);
                    pstmt.setInt(2, m_instanceId);
                }
            }
            else
            if ( dbmsType.equals("mssql") || dbmsType.equals("hsql") )
            {
                // The result of this check chooses the connection for the scan: true uses the
                // pooled connection borrowed above, false uses the caller's m_conn.
                isPFLocks = PartitionUtilitySQLServer.isCompositePartition(
                        ((ConnectionTimestamp)m_conn).getPoolVersion(),
                        ((ConnectionTimestamp)m_conn).getPoolType());

                if(m_instanceId == 0) {
                    sqlQuery =
                        "SELECT MIN("+shortTableName+"_TIMESTAMP),"+
                        " MAX("+shortTableName+"_TIMESTAMP) FROM "+ m_tableName
                            + " WITH (NOLOCK)";
                    if( isPFLocks ) {
                        pstmt = con.prepareStatement(sqlQuery);
                    } else {
                        pstmt = m_conn.prepareStatement(sqlQuery);
                    }
                }
                else {
                    sqlQuery =
                       "SELECT MIN("+shortTableName+"_TIMESTAMP),"+
                       " MAX("+shortTableName+"_TIMESTAMP) FROM "+ m_tableName
                       + " WITH (NOLOCK)" + " WHERE "+
                       shortTableName+"_PWII_INSTANCE_ID = ?";
                    if( isPFLocks ) {
                        pstmt = con.prepareStatement(sqlQuery);
                    } else {
                        pstmt = m_conn.prepareStatement(sqlQuery);
                    }
                    pstmt.setInt(1, m_instanceId);
                }

            }
            else
            {
                throw new InfraException(null,
                    "" + dbmsType + " is not a valid dbms type.");
            }

            ResultSet result = pstmt.executeQuery();

            // An aggregate query returns one row even for an empty table, with both values SQL
            // NULL, which getTimestamp returns as null; the row is then inserted with null bounds.
            if (result.next())
            {
                m_startTime = result.getTimestamp(1);
                m_endTime = result.getTimestamp(2);
            }

            pstmt.close();
            m_cm.freeConnection(con);
            // The statement and the borrowed connection are released before the insert, which
            // borrows its own connection from the same pool.
            createTimeRange(m_startTime, m_endTime);

        }
        catch (SQLException sqle)
        {
            logger.log(Level.CONFIG, "2050323", null, new Object[]
                    {sqlQuery}, sqle);
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
        catch (ConnectionPoolException cpe)
        {
            throw new InfraException(cpe, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    logger.log(Level.CONFIG, "Unable to close the statement", e);
                }
                pstmt = null;
            }

            if (con != null) {
                try {
                    m_cm.freeConnection(con);
                } catch (Exception e) {
                    logger.log(Level.CONFIG, "Unable to close the connection", e);
                }
            }
        }
    }

    /**
     * Update time range for this table
     *
     */
    public void updateTimeRange(Timestamp sTime, Timestamp eTime)
        throws PssInternalException
    {
        PreparedStatement pstmt = null;
        Connection con = null;

        try{

            // No row yet means nothing to update, so the given bounds are inserted as a new row
            // instead.
            if (! rowExists())
            {
                createTimeRange(sTime, eTime);
                return;
            }
            // Unlike the insert, which uses m_conn's pool name, this update always borrows from
            // the pool named "pw".
            con = m_cm.getConnection("pw");
            pstmt = con.prepareStatement(UPDATE_RANGE);

            // The start value fills both PWTR_START_TIMESTAMP and PWTR_FIRST_LOAD, or both are set
            // to NULL.
            if (sTime == null) {
                pstmt.setNull(1, java.sql.Types.TIMESTAMP);
                pstmt.setNull(2, java.sql.Types.TIMESTAMP);

            } else {
                pstmt.setTimestamp(1, sTime);
                pstmt.setTimestamp(2, sTime);
            }
            if (eTime == null) {
                pstmt.setNull(3, java.sql.Types.TIMESTAMP);
            } else {
                pstmt.setTimestamp(3, eTime);
            }

            // The key includes summary level, so only the row for this object's level changes,
            // even though getInfo read without that condition.
            pstmt.setInt(4, m_instanceId);
            pstmt.setString(5, m_tableName);
            pstmt.setInt(6, m_summaryLevel);

            // The cached m_startTime and m_endTime are updated once the row has been written.
            pstmt.executeUpdate();
            // The cache follows the new values only after executeUpdate returns; a failing update
            // leaves the old cached bounds in place.
            m_startTime = sTime;
            m_endTime = eTime;
            pstmt.close();

        }
        catch (SQLException sqle)
        {
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    logger.log(Level.CONFIG, "Unable to close the statement", e);
                }
            }
            if( con != null )
            {
                m_cm.freeConnection(con);
            }
        }
    }

    /**
     * Update end time range for this table
     *
     */
    // a single TimeRangeTableManager object could be shared by multiple threads
    // which could execute this method at the same time.
    public synchronized void updateEndTimeRange(Timestamp eTime)
        throws PssInternalException
    {
        PreparedStatement pstmt = null;

        // Without a row, a new one is inserted with the currently cached start and the given end,
        // so the start bound is kept.
        if (! rowExists())
        {
            createTimeRange(m_startTime, eTime);
        }
        else {
            try {
                // The counter numbers the parameters in order: 1 end time, 2 instance, 3 table, 4
                // summary level.
                int i = 0;
                pstmt = m_conn.prepareStatement(UPDATE_END_TIME);

                if (eTime == null) {
                    pstmt.setNull(++i, java.sql.Types.TIMESTAMP);
                } else {
                    pstmt.setTimestamp(++i, eTime);
                }

                pstmt.setInt(++i, m_instanceId);
                pstmt.setString(++i, m_tableName);
                pstmt.setInt(++i, m_summaryLevel);

                pstmt.executeUpdate();
                // Only the end bound of the cache changes; the start stays as it was.
                m_endTime = eTime;
            } catch (SQLException sqle) {
                logger.log(Level.CONFIG, "2050323", null, new Object[]
                        {UPDATE_END_TIME}, sqle);
                throw new InfraException(sqle, logger.getMSGTranslation(
                        "2050160", null, new Object[] {m_tableName,
                        Integer.toString(m_instanceId),
                        Integer.toString(m_summaryLevel)}));
            } finally {
                if (pstmt != null) {
                    try {
                        pstmt.close();
                        pstmt = null;
                    } catch (SQLException e) {
                        logger.log(Level.CONFIG,
                                "Unable to close the statement", e);
                    }
                }
            }

        }
    }

    /**
     * Update start time range for this table
     *
     */
    // a single TimeRangeTableManager object could be shared by multiple threads
    // which could execute this method at the same time.
    public synchronized void updateStartTimeRange(Timestamp sTime)
        throws PssInternalException
    {
        PreparedStatement pstmt = null;

        // Without a row, the given start is used as both bounds, making a range that covers a
        // single instant.
        if (! rowExists())
        {
            createTimeRange(sTime, sTime);
        }
        else {
            try {
                // The counter gives 1 start, 2 first load (same value as start), 3 instance, 4
                // table, 5 summary level.
                int i = 0;
                pstmt = m_conn.prepareStatement(UPDATE_START_TIME);

                if (sTime == null) {
                    pstmt.setNull(++i, java.sql.Types.TIMESTAMP);
                    pstmt.setNull(++i, java.sql.Types.TIMESTAMP);

                } else {
                    pstmt.setTimestamp(++i, sTime);
                    pstmt.setTimestamp(++i, sTime);
                }

                pstmt.setInt(++i, m_instanceId);
                pstmt.setString(++i, m_tableName);
                pstmt.setInt(++i, m_summaryLevel);

                pstmt.executeUpdate();
                m_startTime = sTime;
            } catch (SQLException sqle) {
                logger.log(Level.CONFIG, "2050323", null, new Object[]
                        {UPDATE_START_TIME}, sqle);
                throw new InfraException(sqle, logger.getMSGTranslation(
                        "2050160", null, new Object[] {m_tableName,
                        Integer.toString(m_instanceId),
                        Integer.toString(m_summaryLevel)}));
            } finally {
                if (pstmt != null) {
                    try {
                        pstmt.close();
                        pstmt = null;
                    } catch (SQLException e) {
                        logger.log(Level.CONFIG,
                                "Unable to close the statement", e);
                    }
                }
            }

        }
    }

    /**
     * Sets the Start and End time ranges to null
     *
     */
    public synchronized void clearStatement()
    {
            // Clears only the cached bounds; the database row and m_rowExists are untouched, so
            // checkIfTimestampIsLoaded then returns false until the bounds are reloaded or set.
            m_startTime = null;
            m_endTime = null;
    }

    /**
     * Returns the starting date timestamp from DB
     *
     */
    public Timestamp getStartDate()
    {
        return m_startTime;
    }

    /**
     * Returns ending date timestamp from DB
     *
     */
    public Timestamp getEndDate()
    {
        return m_endTime;
    }

    /**
     * Returns PW Table Name
     *
     */
    public String getTableName()
    {
        return m_tableName;
    }

    /**
     * returns instanceID
     */
    public int getInstanceId()
    {
        // May return 0 rather than the constructor argument when the id was found to be an
        // environment.
        return m_instanceId;
    }

    /**
     * Returns summary level
     */
    public int getSummaryLevel()
    {
        return m_summaryLevel;
    }

    /**
      * returns the maximum instance below this one for the given pw table in the ps_pwpr table
      */
    public int getMaxInstanceOfTable() throws PssInternalException
    {
        PreparedStatement pstmt = null;
        // Looks in the partition range table for the highest instance id below this one that has a
        // partition row for the same table name.
        String sqlText= "SELECT MAX(PWPR_PWII_ID) FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_TABLE_NAME=? AND PWPR_PWII_ID < ? ";
        try {
            pstmt = m_conn.prepareStatement(sqlText);
            pstmt.setString(1,m_tableName);
            pstmt.setInt(2,m_instanceId);
            ResultSet rset = pstmt.executeQuery();
            int inst = 0;
            if (rset.next()) {
                // MAX over no rows is SQL NULL, which getInt reads as 0, so 0 is returned when no
                // lower instance has a partition row for this table.
                inst = rset.getInt(1);
            }
            rset.close();
            pstmt.close();
            return inst;
        } catch (SQLException sqle) {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException e) {
                    logger.log(Level.CONFIG, "Unable to close the statement", e);
                }
            }
            logger.log(Level.CONFIG, "2050323", null, new Object[]
                    {sqlText}, sqle);
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                    null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
    }

    /**
     * This function is used to update the minimum and maximum timestamps table
     * (ps_pwtr_table_range).
     * It gets the min(timestamp) and max(timestamp) from table and updates the
     * table_range table with this information
     */
    // A single TimeRangeTableManager object could be shared by multiple
    // threads which could execute this method at the same time.
    public synchronized void updateMinMaxFromTable()
            throws PssInternalException {

        // Same column prefix rule as createTimeRange, taken from characters 3 to 6 of the table
        // name; the scan then replaces both stored bounds through updateTimeRange.
        String shortTableName = m_tableName.substring(3,7);
        PreparedStatement pstmt = null;
        String sqlQuery = null;

        try
        {
            // The dialects match createTimeRange, but the scan always runs on m_conn, with no
            // pooled-connection choice.
            String dbmsType = m_cm.getPoolType("pw");

        if( dbmsType.equals("mssql") || dbmsType.equals("hsql") )
        {
            if(m_instanceId == 0) {
                sqlQuery =
                    "SELECT MIN("+shortTableName+"_TIMESTAMP),"+
                    "MAX("+shortTableName+"_TIMESTAMP) " +
                    "FROM "+m_tableName+" WITH(NOLOCK)";
                pstmt = m_conn.prepareStatement(sqlQuery);
            }
            else {
                sqlQuery =
                    "SELECT MIN("+shortTableName+"_TIMESTAMP),"+
                    "MAX("+shortTableName+"_TIMESTAMP) " +
                    "FROM "+ m_tableName + " WITH(NOLOCK)" +
                    " WHERE "+shortTableName+"_PWII_INSTANCE_ID = ?";
                pstmt = m_conn.prepareStatement(sqlQuery);
                pstmt.setInt(1, m_instanceId);
            }
        }
            else
        if ( dbmsType.equals("oracle") )
            {
                if(m_instanceId == 0) {
                    sqlQuery = "SELECT ( SELECT MIN("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+"),"+
                        "( SELECT MAX("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+") FROM DUAL";
                    pstmt = m_conn.prepareStatement(sqlQuery);
                }
                else {
                    sqlQuery = "SELECT ( SELECT MIN("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+" WHERE "+
                        shortTableName+"_PWII_INSTANCE_ID = ?),"+
                        "( SELECT MAX("+shortTableName+
                        "_TIMESTAMP) FROM "+m_tableName+" WHERE "+
                        shortTableName+"_PWII_INSTANCE_ID = ?) FROM DUAL";
                    pstmt = m_conn.prepareStatement(sqlQuery);
                    pstmt.setInt(1, m_instanceId);
                    pstmt.setInt(2, m_instanceId);
                }
            }
            else
            {
                throw new InfraException(null,
                    "" + dbmsType + " is not a valid dbms type.");
            }

            ResultSet result = pstmt.executeQuery();
            Timestamp tMin = null;
            Timestamp tMax = null;
            if (result.next())
            {
                tMin = result.getTimestamp(1);
                tMax = result.getTimestamp(2);
            }

            pstmt.close();
            // Writes the scanned bounds, including nulls for an empty table or instance; if the
            // row is missing, updateTimeRange inserts it.
            updateTimeRange(tMin,tMax);
        }
        catch (SQLException sqle)
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                    logger.log(Level.CONFIG,
                            "Unable to close the statement", e);
                }
            }
            logger.log(Level.CONFIG, "2050323", null, new Object[]
                    {sqlQuery}, sqle);
            throw new InfraException(sqle, logger.getMSGTranslation(
                    "2050160", null, new Object[] {m_tableName,
                    Integer.toString(m_instanceId),
                    Integer.toString(m_summaryLevel)}));
        }
    }

    /**
     * This function is used to update the minimum and maximum timestamps table
     * (ps_pwtr_table_range).
     * It gets the min(timestamp) and max(timestamp) from the temp table and updates the
     * table_range table with this information
     */
    public synchronized void updateMinMaxFromTempTable(String tempTable,
            String loadedTable) throws PssInternalException
    {

        // The column prefix comes from the loaded table's name, while the rows are read from the
        // temp table, so the temp table must carry the same prefixed column names.
        String shortTableName = loadedTable.substring(3,7);
        PreparedStatement pstmt = null;
        String sqlQuery = null;

        try
        {
            String dbmsType = m_cm.getPoolType("pw");

        if( dbmsType.equals("mssql") || dbmsType.equals("hsql") )
        {
            if(m_instanceId == 0) {
                // No NOLOCK hint is used for the temp table, unlike the scans of the data table.
                sqlQuery = "SELECT MIN("+shortTableName+"_TIMESTAMP),"+
                    " MAX("+shortTableName+"_TIMESTAMP) " +
                    "FROM "+tempTable;
                pstmt = m_conn.prepareStatement(sqlQuery);
            }
            else {
                sqlQuery =
                    "SELECT MIN("+shortTableName+"_TIMESTAMP),"+
                    "MAX("+shortTableName+"_TIMESTAMP) "+
                    "FROM " + tempTable +
                    " WHERE " + shortTableName + "_PWII_INSTANCE_ID = ?";
                pstmt = m_conn.prepareStatement(sqlQuery);
                pstmt.setInt(1, m_instanceId);
            }
        }
        else
        if ( dbmsType.equals("oracle") )
            {
                if(m_instanceId == 0) {
                    sqlQuery = "SELECT ( SELECT MIN("+shortTableName+
                        "_TIMESTAMP) FROM "+tempTable+"),"+
                        "( SELECT MAX("+shortTableName+
                        "_TIMESTAMP) FROM "+tempTable+") FROM DUAL";
                    pstmt = m_conn.prepareStatement(sqlQuery);
                }
                else {
                    sqlQuery = "SELECT ( SELECT MIN("+shortTableName+
                        "_TIMESTAMP) FROM "+tempTable+" WHERE "+
                        shortTableName+"_PWII_INSTANCE_ID = ?),"+
                        "( SELECT MAX("+shortTableName+
                        "_TIMESTAMP) FROM "+tempTable+" WHERE "+
                        shortTableName+"_PWII_INSTANCE_ID = ?) FROM DUAL";
                    pstmt = m_conn.prepareStatement(sqlQuery);
                    pstmt.setInt(1, m_instanceId);
                    pstmt.setInt(2, m_instanceId);
                }
            }
            else
            {
                throw new InfraException(null,
                    "" + dbmsType + " is not a valid dbms type.");
            }

            ResultSet result = pstmt.executeQuery();
            Timestamp tMin = null;
            Timestamp tMax = null;
            if (result.next())
            {
                tMin = result.getTimestamp(1);
                tMax = result.getTimestamp(2);
            }

            pstmt.close();
            // The temp table's bounds replace the stored range rather than widening it, so the new
            // range covers only what the temp table holds.
            updateTimeRange(tMin,tMax);
        }
        catch (SQLException sqle)
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                    logger.log(Level.CONFIG, "Unable to close the statement",
                            e);
                }
            }
            logger.log(Level.CONFIG, "2050323", null, new Object[]{sqlQuery},
                    sqle);
            throw new InfraException(sqle, logger.getMSGTranslation("2050160", 
                        null, new Object[] {m_tableName, 
                        Integer.toString(m_instanceId), 
                        Integer.toString(m_summaryLevel)}));
        }
    }

    /**
     * Sets the stored start to the data table's minimum timestamp, using the caller's column
     * prefix instead of deriving one from the table name, then commits and reloads the cache. SQL
     * errors from the update or commit are thrown to the caller as SQLException.
     */
    public void updateMinStartTime(String tablePrefix) throws SQLException,
            PssInternalException
    {
        Statement stmt = null; // We always get our statements from the passed
                               // in connection
        try
        {
            String sqlText = "";
            // The table name and ids are written into the SQL text as literals, and the WHERE
            // clause has no summary level condition, so every level row for this instance and
            // table receives the new start.
            if (m_instanceId == 0)
            {
                sqlText = "UPDATE PS_PWTR_TABLE_RANGE SET PWTR_START_TIMESTAMP="
                        + "  (SELECT MIN(" + tablePrefix + "_TIMESTAMP) FROM "
                        + m_tableName + ") " + "WHERE PWTR_TABLE_NAME='"
                        + m_tableName + "' AND PWTR_PWII_ID=" + m_instanceId;
            } else
            {
                sqlText = "UPDATE PS_PWTR_TABLE_RANGE SET PWTR_START_TIMESTAMP="
                        + "  (SELECT MIN(" + tablePrefix + "_TIMESTAMP) FROM "
                        + m_tableName + " WHERE " + tablePrefix
                        + "_PWII_INSTANCE_ID=" + m_instanceId + ") "
                        + "WHERE PWTR_TABLE_NAME='" + m_tableName
                        + "' AND PWTR_PWII_ID=" + m_instanceId;
            }

            // Runs on the caller's connection, which the commit below then commits along with any
            // other pending work on it.
            stmt = m_conn.createStatement();
            stmt.execute(sqlText);
            stmt.close();

            // Commit the update before re-reading the range
            m_conn.commit();
            // Reloads the bounds from the row just written; the update changes only the start, so
            // the end read back is whatever the row already held.
            getInfo(); // Re-populate me
            // A null start after the reload, for example because the data table has no rows for
            // this instance, triggers a full rescan that rewrites both bounds.
            if (getStartDate() == null) // If something went wrong just update
                                        // based on table contents
            {
                updateMinMaxFromTable();
            }
        } finally
        {
            try
            {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e)
            {
                /* BESTEFFORT CLEANUP */
            }
        }
    }

    /**
     * Returns true when the timestamp lies within the cached range, with both ends counted as
     * inside because before and after are strict; a missing bound leaves that side open. With
     * start 10:00 and end 12:00, 12:00 gives true and 12:01 gives false; with start null and end
     * 12:00, 09:00 gives true.
     */
    public boolean checkIfTimestampIsLoaded(Timestamp timeToCheck)
    {

        if (null == getStartDate() && null == getEndDate())
        {
            // This is an edge case where the date has not been set.  Therefore
            // nothing has been loaded but a range entry row does exist.
            return false;
        }
        if (null == getStartDate() && timeToCheck.after(getEndDate()))
        {
            // If the start time is null but we are specifying an endDate after
            // the end of the range then it has not been loaded.
            return false;
        }
        if(null == getEndDate() && timeToCheck.before(getStartDate()))
        {
            // If the end time is null but we are specifying an endDate before
            // the beginning of the range then it has not been loaded.
            return false;
        }

        // General case once the both-null case is handled: outside either known bound means not
        // loaded, and a null bound places no limit on its side.
        if ((null != getEndDate() && timeToCheck.after(getEndDate()))
            || (null != getStartDate() && timeToCheck.before(getStartDate())))
        {
            return false;
        }

        return true;
    }

    /**
     * Deletes the range rows for this instance and table on m_conn and clears m_rowExists, so the
     * next update inserts a fresh row; the cached bounds are not cleared.
     */
    public void deleteTableRange() throws PssInternalException{
        PreparedStatement pstmt = null;
        try{
            pstmt = m_conn.prepareStatement(DELETE_TRTM);
            pstmt.setInt(1, m_instanceId);
            pstmt.setString(2, m_tableName);
            pstmt.executeUpdate();
            pstmt.close();
            m_rowExists = false;
        } catch(SQLException sqle){
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                logger.log(Level.CONFIG, "Unable to close the statement", e);
            }
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                                     null, new Object[] {m_tableName,
                                     Integer.toString(m_instanceId),
                                     Integer.toString(m_summaryLevel)}));
        }
    }

    /**
     * Static form for callers without an object: deletes on the given connection and always closes
     * the statement in finally.
     */
    public static void deleteTableRange(Connection conn, int instanceId,
                                        String tableName)
                                        throws PssInternalException {
        PreparedStatement pstmt = null;
        try{
            pstmt = conn.prepareStatement(DELETE_TRTM);
            pstmt.setInt(1, instanceId);
            pstmt.setString(2, tableName);
            pstmt.executeUpdate();

        } catch(SQLException sqle){
            logger.log(Level.CONFIG,"SQLException: ",sqle);
            throw new InfraException(sqle, logger.getMSGTranslation("2050160",
                                     null, new Object[] {tableName,
                                     Integer.toString(instanceId),
                                     Integer.toString(10)}));
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                logger.log(Level.CONFIG, "Unable to close the statement", e);
            }
        }
    }

        /**
         * Read by the update methods to decide between inserting and updating.
         */
        public boolean rowExists() {
            return m_rowExists;
        }


        /**
         * Builds one manager on a connection from the "pw" pool, which reads or creates a range
         * row for the given sample keys, then ends the JVM.
         */
        public static void main(String[] args) throws Exception
        {
            ConnectionManager mng = ConnectionManager.getInstance();
            new TimeRangeTableManager(mng.getConnection("pw"), 2222,"PW_ORAC_ACTIONS_H", 20);
    System.exit(0);
        }
}
