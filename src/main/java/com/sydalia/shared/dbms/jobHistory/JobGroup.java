package com.sydalia.shared.dbms.jobHistory;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This abstract class represents a job group of one run of an alarm. In-memory alarms get InMemoryJobGroups,
 * which hold their InMemoryJobHistories in memory until the group finishes; all other alarms get a
 * PersistentJobGroup.
 * For background on job histories and groups, see <code>JobHistory</code>.
 * Corresponds to the persistent table PW_PWJG_JOB_GROUP.
 * This class is to be used through its factory method, <code>produce</code>.
 */
public abstract class JobGroup 
{
    public static final int     NO_ALARM        = -1;
    /** The status of the job group that denotes a job is still running*/
    public static final String  STARTED         = "ST";
    /** The status of the job group that denotes one of the jobs in the group finished with an error*/    
    public static final String  FAILED          = "FL";
    /** The status of the job group that denotes a job that finished ok*/    
    public static final String  OK              = "OK";
    /** The status of the job group that denotes the first execution of an alarm*/
    public static final String  FIRST_RUN       = "FR";
    /** The status of the job group that denotes a job that found no work to do*/    
    public static final String  EMPTY           = "EM";

    /** The logger needed by this class.*/
    protected Logger            logger          = LogService.loadLogger("com.sydalia.shared.dbms.jobHistory", 
                                                                        null, "IN", "INBA", null, null, false,
                                                                        null);
    /** The sequence generator for getting the pk for a new job group*/
    protected static SequenceGenerator  sg      = null;
    /** The database connection pool used by this class and all its sons*/
    protected static ConnectionManager  cm      = null;
    /** The id of this job group acquired as the pk from the database*/
    protected final int         m_id;
    /**The alarm id of this job group*/
    protected final int         m_alarmId;
    /**The starting (ie creation) time of this job group*/
    protected Timestamp         m_beginTime     = null;
    /**The final (ie completion) time of this job group*/
    protected Timestamp         endTime         = null;

    /**
     * The constructor used by the factory method <code>produce</code>.
     * 
     * @param alarmId The alarm id of this job group. Set to NO_ALARM if not applicable.
     * @throws ConnectionPoolException 
     * @throws SQLException 
     */
    protected JobGroup(int alarmId) throws ConnectionPoolException, SQLException
    {
        m_alarmId        = alarmId;
        // The sequence value is narrowed to int to fit m_id, even though getId returns long.
        m_id             = (int)sg.next();
        m_beginTime      = new Timestamp((long) (I3Time.getTime() - 3600000.0 * HourOfOffSet.getHourOfOffSet()));
        // The row is inserted during construction, so a failed insert means no object is returned
        // for that id.
        createNew(alarmId);
    }

    /**
     * Creates a job group for an existing id without inserting a record
     * @param alarmId see corresponding constructor 
     * @param id the job group id
     * @param beginTime the start time of the job group
     */
    public JobGroup(int alarmId, int id, Timestamp beginTime)
    {
        // This path inserts nothing but still needs cm and sg for later calls.
        initStaticMembers();
        m_alarmId       = alarmId;
        m_beginTime     = beginTime;
        m_id            = id;
    }
    

    /**
     * creates a new job group record in the database (PW_PWJG_JOB_GROUP)
     * @param alarmId The alarm id of that job.
     * @throws SQLException 
     * @throws ConnectionPoolException 
     */
    private void createNew(int alarmId) throws SQLException, ConnectionPoolException
    {
        String              sqlStr          = "INSERT INTO PW_PWJG_JOB_GROUP (PWJG_ID, PWJG_PWSE_ID, " + 
                                              "PWJG_BEGIN_TIMESTAMP,PWJG_STATUS) VALUES(?,?,?,?)";
        PreparedStatement   pstmt           = null;
        Connection          con             = null;
        try 
        {
            con    = cm.getConnection("pw");
            pstmt = con.prepareStatement(sqlStr);
            pstmt.setInt(1, m_id);
            // NO_ALARM (-1) is stored in PWJG_PWSE_ID as is.
            pstmt.setInt(2, alarmId);
            pstmt.setTimestamp(3, m_beginTime);
            // Groups with no alarm are recorded OK at once because nothing will finish them; alarm
            // runs begin STARTED.
            if (alarmId != NO_ALARM)
                pstmt.setString(4, JobGroup.STARTED);
            else
                pstmt.setString(4, JobGroup.OK);
            pstmt.executeUpdate();
            logger.fine("Inserted new job group for alarm:" + alarmId + ",id:" + m_id);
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
            if(con!=null) cm.freeConnection(con);
        }
    }

    /**
     * @return The id of this job group acquired from the database at creation time through the sequence
     * generator
     */
    public long getId()
    {
        return(m_id);
    }

    /**
     * @return The alarm id of this job group
     */
    public int getAlarmId()
    {
        return(m_alarmId);
    }

    /**
     * @return The start time in long format, or -1 if there is none
     */
    public long getStartTime()
    {
        return(m_beginTime != null ? m_beginTime.getTime() : -1);
    }

    /**
     * @return The start time as a timestamp
     */
    public Timestamp getBeginTimestamp()
    {
        return(m_beginTime);
    }
    
    /**
     * Call a creation of a job history using this job group.
     * @param instance the instance id of the job
     * @param tableName The table specified for this job
     * @return The job history that is pivoted on this job group
     * @throws PssInternalException When the job group fails to get a new job history
     */
    public JobHistory getNewJobHistory(int instance, String tableName) throws PssInternalException
    {
        return(getNewJobHistory(instance, tableName, null));
    }
    
    /**
     * Call a creation of a job history using this job group.
     * @param instance the instance id of the job
     * @param tableName The table specified for this job
     * @param subProcess The sub process string specified for this job
     * @return The job history that is pivoted on this job group
     * @throws PssInternalException 
     */
    public abstract JobHistory getNewJobHistory(int instance, String tableName, String subProcess) 
    throws PssInternalException;

    /**
     * updates the end time of the job (used when the run of the alarm finishes)
     * @throws SQLException 
     * @throws ConnectionPoolException 
     */
    public abstract void updateEndTime() throws SQLException, ConnectionPoolException;
    
    /**
     * sets the job group status to finished and persists the job histories that it holds in memory 
     * (if that is the case)
     * @throws SQLException 
     * @throws ConnectionPoolException 
     */
    public abstract void setFinished() throws SQLException, ConnectionPoolException;

    /**
     * static factory method instead of constructors for initialization of a JobGroup. The object is
     * created according to the in-memory alarm array 
     * @param alarmId The alarm id of the job group
     * @return the newly created job group
     * @throws ConnectionPoolException
     * @throws SQLException
     */
    public static JobGroup produce(int alarmId) throws ConnectionPoolException, SQLException
    {
        initStaticMembers();
        // The holder's alarm list, not the caller, decides which subclass is built.
        if (CurrentInMemoryJobGroupsHolder.isInMemory(alarmId))
            return(new InMemoryJobGroup(alarmId));
        else
            return(new PersistentJobGroup(alarmId));
    }
    
    /**
     * initializes the static members of this and the derivations of JobGroup
     */
    private static void initStaticMembers()
    {
        // Not synchronized: two threads may both see sg null and build the generator twice; the
        // later assignment wins.
        if (sg == null)
        {
            Connection          con     = null;
            try 
            {   
                cm      = ConnectionManager.getInstance();
                con     = cm.getConnection("pw");
                ((ConnectionTimestamp)con).setActivatePres(true);
                // The connection is only taken and released around creating the generator.
                sg      = SequenceGenerator.getGenerator("PWJG", "pw", 
                                                          1000L, 1, 10000);
            }
            catch (ConnectionPoolException cpExp) 
            {
                throw new RuntimeException("Failed to create sequence for the job group." + cpExp.getMessage(),
                                           cpExp);
            } 
            finally 
            {
                if(con!=null) cm.freeConnection(con);
            }
        }
    }
}
