package com.sydalia.shared.dbms.jobHistory;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * Holds the job histories of an in-memory job group. Used for the in-memory alarms listed in
 * <code>CurrentInMemoryJobGroupsHolder</code>.
 */
public class InMemoryJobGroup extends JobGroup
{
    private final ArrayList<InMemoryJobHistory> m_jobHistArray  = new ArrayList<InMemoryJobHistory>(500);
    
    /**
     * Constructor. Creates the object and persists it in the database. 
     * @param alarmId the alarm id of the job 
     * @throws ConnectionPoolException 
     * @throws SQLException 
     */
    protected InMemoryJobGroup(int alarmId) throws ConnectionPoolException, SQLException
    {
        // The superclass constructor draws the id from the sequence and inserts the
        // PW_PWJG_JOB_GROUP row right away; only the job histories wait in memory.
        super(alarmId);
    }
    
    /**
     * updates the end time of the job in memory only
     */
    @Override
    public void updateEndTime()
    {
        // The end time is kept in the shifted clock used throughout, I3Time minus the offset
        // hours; for example an offset of 2 moves it back 7,200,000 ms.
        endTime = new Timestamp((long) (I3Time.getTime() - 3600000.0 * HourOfOffSet.getHourOfOffSet()));
    }
    
    /**
     * updates the end time and the status of the job group and persists the job histories that it holds in
     * memory
     * @throws ConnectionPoolException 
     */
    @Override
    public void setFinished() throws SQLException, ConnectionPoolException
    {
        PreparedStatement       insertStmt      = null;
        PreparedStatement       updateStmt      = null;
        ConnectionTimestamp     con             = null;
        try
        {
            con = (ConnectionTimestamp)cm.getConnection("pw");
            // Pres activation is switched on for this connection and switched off again in
            // finally, before the connection goes back to the pool.
            con.setActivatePres(true);
            // The batch insert and the status update commit together, so a failure leaves neither
            // the histories nor the final status.
            con.setAutoCommit(false);
            insertStmt = con.prepareStatement(InMemoryJobHistory.getInsertText());
            // MAX_VALUE marks "no histories seen", so an empty group is reported OK rather than
            // FAILED.
            int minStatus = Integer.MAX_VALUE;
            // Iterated without the lock that getNewJobHistory takes; job histories must not be
            // added while the group is finishing.
            for (InMemoryJobHistory imjh : m_jobHistArray)
            {
                imjh.setInsertParameters(insertStmt);
                insertStmt.addBatch();
                if (imjh.m_status < minStatus)
                    minStatus = imjh.m_status;
            }
            insertStmt.executeBatch();
            updateStmt = con.prepareStatement("UPDATE PW_PWJG_JOB_GROUP SET PWJG_STATUS = ? , "        
                                                    + "PWJG_END_TIMESTAMP = ? WHERE PWJG_ID = ?");
            // the group is ok only when it has no job histories or all of them have status 2
            if (minStatus != JobHistory.OK && minStatus != Integer.MAX_VALUE)
                updateStmt.setString(1, FAILED);
            else
                updateStmt.setString(1, OK);
            // The end time is taken again here and is not the endTime field, so a prior
            // updateEndTime call has no effect on the stored value.
            Timestamp ts = new Timestamp((long) (I3Time.getTime() - 3600000.0 * HourOfOffSet.getHourOfOffSet()));
            updateStmt.setTimestamp(2, ts);
            updateStmt.setInt(3, m_id);
            updateStmt.executeUpdate();
            con.commit();
        }
        finally
        {
            if (insertStmt != null)
            {
                try {
                    insertStmt.close();
                } catch (SQLException e) {
                }
            }
            if (updateStmt != null)
            {
                try {
                    updateStmt.close();
                } catch (SQLException e) {
                }
            }
            if (con != null)
            {
                // Deactivated before release so the pooled connection is not handed out with pres
                // still on.
                con.setActivatePres(false);
                cm.freeConnection(con);
            }
        }
    }
    
    @Override
    public JobHistory getNewJobHistory(int instance, String tableName, String subProcess)
    {
        long            jobHistId   = 0;
        try
        {
            // Job history ids come from the same sequence generator as the job group ids.
            jobHistId   = sg.next();
        }
        catch(Exception e)
        {
            throw new RuntimeException("Failed to increment JobHistory sequence due to: " + e.getMessage(),e);
        }
        InMemoryJobHistory jh      = new InMemoryJobHistory(this, instance, tableName, subProcess, jobHistId);
        // Several threads may add job histories to one group; the lock here matches the snapshot
        // in getCurrentJobHistoryRowset.
        synchronized(this)
        {
            m_jobHistArray.add(jh);
        }
        return(jh);
    }

    @Override
    public long getId()
    {
        return(m_id);
    }

    @Override
    public int getAlarmId()
    {
        return(m_alarmId);
    }

    /**
     * Test function. tests the persistence of the implementation.
     * @param args Command line arguments are unused.
     */
    public static void main(String[] args) 
    {
        try
        {
            // This test builds PersistentJobGroups, so it checks the persistent path, not the
            // in-memory class it lives in.
            Timestamp startTime = new Timestamp(System.currentTimeMillis());
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            Connection con = connectionManager.getConnection("pw");
            Statement stat = con.createStatement();
            ResultSet rs = null;

            PersistentJobGroup jg1 = new PersistentJobGroup(14);
            PersistentJobGroup jg2 = new PersistentJobGroup(6);

            JobHistory jh1 = jg1.getNewJobHistory(1, "TEST_TABLE");
            JobHistory jh2 = jg1.getNewJobHistory(2, "TEST_TABLE");
            JobHistory jh3 = jg2.getNewJobHistory(1, "TEST_TABLE");
            JobHistory jh4 = jg2.getNewJobHistory(2, "TEST_TABLE");

            jh1.setDataStartTime(startTime);
            jh1.setDataEndTime(new Timestamp(startTime.getTime() + 24 * 60 * 60 * 1000));
            jh1.setRowsProcessed(1000);
            jh1.setFileName("Test.file");
            jh1.finishJob();

            jh2.updateJobFailed("TEST ERROR!!!");

            jh3.setRowsProcessed(50);
            jh4.setRowsProcessed(50);

            jh3.finishJob();
            jh4.finishJob();

            jg1.updateEndTime();
            jg2.updateEndTime();
            con.commit();

            rs = stat.executeQuery("SELECT MIN(PWJH_STATUS) FROM PW_PWJH_JOB_HISTORY "
                    + "WHERE PWJH_PWJG_ID = " + jg1.getId());
            rs.next();
            int status1 = rs.getInt(1);
            rs.close();

            // jh2 failed (status 1), so the minimum status of jg1 should be 1.
            if (status1 != 1)
            {
                System.out.println("ERROR status is " + status1 + " instead of " + 1);
                System.exit(0);
            }

            rs = stat.executeQuery("SELECT MIN(PWJH_STATUS) FROM PW_PWJH_JOB_HISTORY "
                    + "WHERE PWJH_PWJG_ID = " + jg2.getId());
            rs.next();
            int status2 = rs.getInt(1);
            rs.close();
            // Both histories of jg2 finished, so its minimum status should be 2.
            if (status2 != 2)
            {
                System.out.println("ERROR status is " + status2 + " instead of " + 2);
                System.exit(0);
            }
        }
        catch(Exception ex)
        {   
            ex.printStackTrace();
        }
    }

    /**
     * Updates the start time of the job when the job functions fires. 
     * @param startTime The new start time
     * @throws SQLException 
     * @throws ConnectionPoolException 
     */
    public void updateStartTime(Timestamp startTime) throws SQLException, ConnectionPoolException
    {
        // The field is updated before the database, so it keeps the new value even if the update
        // below throws.
        this.m_beginTime    = startTime;
        String sqlStr = "UPDATE PW_PWJG_JOB_GROUP SET PWJG_BEGIN_TIMESTAMP = ? " 
                                                    + "WHERE PWJG_ID = ?";
        PreparedStatement pstmt = null;
        ConnectionTimestamp con = null;
        try
        {
            con = (ConnectionTimestamp)cm.getConnection("pw");
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setTimestamp(1, startTime);
            pstmt.setInt(2, m_id);
            pstmt.executeUpdate();
            con.commit();
        }           
        finally
        {
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                }
            }
            if (con != null)
                cm.freeConnection(con);
        }
    }

    /**
     * Formats a rowset with the current job history:
     * 
     * &lt;rowset&gt;
     *      &lt;row  rownum="1"  filled="false"&gt;
     *          &lt;INSTANCE_NAME&gt;&lt;/INSTANCE_NAME&gt;
     *          &lt;SERVER&gt;&lt;/SERVER&gt;
     *          &lt;PWJH_ID&gt;&lt;/PWJH_ID&gt;
     *          &lt;TABLE_NAME&gt;&lt;/TABLE_NAME&gt;
     *          &lt;OBJECT&gt;&lt;/OBJECT&gt;
     *          &lt;SUB_PROCESS&gt;&lt;/SUB_PROCESS&gt;
     *          &lt;START_TIME&gt;&lt;/START_TIME&gt;
     *          &lt;ROWS_PROCESSED&gt;&lt;/ROWS_PROCESSED&gt;
     *          &lt;ERROR_MSG&gt;&lt;/ERROR_MSG&gt;
     *          &lt;END_TIME&gt;&lt;/END_TIME&gt;
     *          &lt;START_DATA&gt;&lt;/START_DATA&gt;
     *          &lt;END_DATA&gt;&lt;/END_DATA&gt;
     *          &lt;STATUS&gt;&lt;/STATUS&gt;
     *      &lt;/row&gt;
     * &lt;/rowset&gt;
     * 
     * @param shouldFilter whether to leave out the jobs whose status is above 1
     * @param sortColumn The sort column (not used)
     * @param isDescending Whether the sort should be descending (not used)
     * @return The rowset with the current jobs.
     * @throws PssInternalException 
     */
    public Element getCurrentJobHistoryRowset(boolean shouldFilter, String sortColumn, boolean isDescending) 
    throws PssInternalException
    {
        Element                                         rowsetElement   = new Element("rowset");
        int                                             rowNum          = 0;
        ArrayList<InMemoryJobHistory>                   snapshotList    = null;
        synchronized(this)
        {
            // Copy under the lock, then format outside it, so XML building does not block threads
            // adding job histories.
            snapshotList                = new ArrayList<InMemoryJobHistory>(m_jobHistArray.size());
            snapshotList.addAll(m_jobHistArray);
        }
        int rows                        = 0;
        for (InMemoryJobHistory imjh : snapshotList)
        {
            // With filtering, only started (0) and failed (1) jobs are kept.
            if (shouldFilter && (imjh.getJobStatus() > 1))
                continue;
            Element     rowElement  = new Element("row");
            rowsetElement.addContent(rowElement);
            rowNum++;
            rowElement.setAttribute("rownum",String.valueOf(rowNum));
            rowElement.setAttribute("filled","false");
            imjh.format(rowElement);
            // Post-increment before comparing: the break comes after the 1201st row written, so at
            // most 1201 rows are returned.
            if (rows++ == 1200)
                break;
        }
        return(rowsetElement);
    }
}
