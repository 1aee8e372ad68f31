package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.datarepository.SafeClose;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Store with a deleted flag and an update time, where loads skip rows whose deleted field is 'T'.
 */
public class TimedDbDataStore extends DbDataStore implements TimedDataStoreEngine {

    protected String getMaxUpdateTimeSql = null;

    protected String fnDeleted = null;

    protected String fnUpdated = null;

    protected String fnCreated = null;

    /****************************** Public Methods ***********************************/

    /**
     * Default contructor
     * 
     * @exception DataRepositoryException
     *                if the connection manager is not available
     */
    public TimedDbDataStore() throws DataRepositoryException {
        super();
    }

    /**
     * Required by the Confurable interface. This method initializes the class with various data
     * (timestamp field names, connection pool, table, records);
     * 
     * @param configuration
     *            a Conf object contains the necessary attributes
     * @exception Exception
     *                if the method failed
     */
    public void init(Conf configuration) throws Exception {

        // These names must be set before super.init, which calls the overridden buildLoadSQL that
        // uses fnDeleted.
        fnDeleted = configuration.getString("deleted-field-name");
        fnUpdated = configuration.getString("update-field-name");
        fnCreated = configuration.getString("create-field-name");

        super.init(configuration);

        buildGetMaxUpdateTimeSql();
    } // init

    /**
     * Required by the TimedDataStoreEngine interface. This method returns the
     * maximum updateTime field value
     * 
     * @param maxUpateTime
     *            the current maximum update time
     * @return the max update time found, or the given value if none is newer or the query fails
     */
    public long getMaxUpdateTime(long maxUpateTime) {
        // Not synchronized while it uses the shared m_con and m_rs fields.
        PreparedStatement pstmt = null;
        long curMaxUpdateTime = maxUpateTime;
        try {
            /*
             * Must use a Timestamp object to set the Date field
             */
            Timestamp curMaxUpdateTimeTS = new Timestamp(curMaxUpdateTime);
            m_con = m_cm.getConnection(POOL_NAME);
            pstmt = m_con.prepareStatement(getMaxUpdateTimeSql);
            pstmt.setTimestamp(1, curMaxUpdateTimeTS);
            m_rs = pstmt.executeQuery();
            if (m_rs.next()) {
                curMaxUpdateTimeTS = m_rs.getTimestamp(1);
                if (curMaxUpdateTimeTS != null) {
                    // getTime() already holds the milliseconds of the fractional second.
                    curMaxUpdateTime = curMaxUpdateTimeTS.getTime();
                }// if
            }// if
        } catch (Exception ex) {
            // Any error returns the value passed in, so the caller keeps its old mark and tries
            // again later.
            return curMaxUpdateTime; // do not hold-off, try next time
        } finally {
            SafeClose.closeRS(m_rs);
            SafeClose.closeStatement(pstmt);
            m_cm.freeConnection(POOL_NAME, m_con);
            m_rs = null;
            pstmt = null; 
            m_con = null;
        }// finally

        return curMaxUpdateTime;
    } // getMaxUpdateTime

    /**
     * max() returns a single row holding NULL when no row is newer, so the input value is kept.
     */
    protected void buildGetMaxUpdateTimeSql() {
        getMaxUpdateTimeSql = "select max(" + fnUpdated + ") " + "from " + TABLE_NAME + " " + "where " + fnUpdated
            + ">?";
    }

    /****************************** Public Methods ends **********************************/

    /***************************** Protected Methods *********************************/

    /**
     * Build the SQL Load Statment, skipping records marked as deleted
     */
    protected void buildLoadSQL() {

        // A NULL deleted field fails the <> test, so such rows are also left out.
        m_loadSQL = 
        "select "
            + buildFieldsName(m_loadedRecord)
            + " from "
            + TABLE_NAME
            + " where "
            + fnDeleted
            + "<>'"
            + "T"
            + "'";

    }


    /**
     * Build the SQL Load Statment
     */
    protected String buildLoadSQLWithWhere(String[] byFields) {

        // Adds the deleted filter after the parent's pk conditions.
        StringBuffer sql = new StringBuffer();
        sql.append(super.buildLoadSQLWithWhere(byFields));
        sql.append(" AND ");
        sql.append(fnDeleted);
        sql.append("<>'");
        sql.append("T");
        sql.append("'");

        return sql.toString();
    }

}// class
