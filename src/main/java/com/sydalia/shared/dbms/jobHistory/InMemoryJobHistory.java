package com.sydalia.shared.dbms.jobHistory;

import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.util.db.tables.InfraTables;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashSet;

import org.jdom.Element;

/**
 * Holds job history data in memory, for the in-memory alarms listed in
 * <code>CurrentInMemoryJobGroupsHolder</code>. The data is persisted by the job group when it finishes.
 * This class is meant to be used by one thread (and even when there are several threads, they should not use
 * the same JobHistory).
 */
public class InMemoryJobHistory extends JobHistory
{
    public InMemoryJobHistory(JobGroup jg, int instance, String tableName, String subProcess, long jhId)
    {
        super(jg,instance,tableName,subProcess,jhId);
        // Status 0 means started; format shows it as STARTED until a finish or failure sets
        // another status.
        m_status        = ST;
        // Same shifted clock as the job group: I3Time minus offset hours times 3,600,000 ms.
        m_beginTime     = new Timestamp((long) (I3Time.getTime() - 3600000.0 * HourOfOffSet.getHourOfOffSet()));
    }
    
    /**
     * in memory, there is no persistent store to update
     */
    @Override
    public void updateChanges()
    {
    }

    /**
     * sets just in memory
     * @param status The new status
     */
    @Override
    public void setStatus(int status)
    {
        m_status        = status;
    }

    /**
     * In memory, sets the error message, end time and failed status unless the job has already failed
     */
    @Override
    public void updateJobFailed(String errorMessage)
    {
        // The first failure wins: later calls keep the original message and end time.
        if (m_status != FL)
        {
            setErrorMessage(errorMessage);
            m_endTime = new Timestamp((long) (I3Time.getTime() - 3600000.0 * HourOfOffSet.getHourOfOffSet()));
            setStatus(FL);
        }   
    }

    /**
     * @return The insert string of this job histories.
     */
    public static String getInsertText() 
    {
        return "INSERT INTO PW_PWJH_JOB_HISTORY (PWJH_ID, PWJH_PWJG_ID, PWJH_PWII_ID, PWJH_BEGIN_TIMESTAMP, " + 
               "PWJH_END_TIMESTAMP, PWJH_PROCESSED_OBJECT, PWJH_SUB_PROCESS, PWJH_DATA_START_TIMESTAMP, " + 
               "PWJH_DATA_END_TIMESTAMP, PWJH_STATUS, PWJH_ROWS_PROCESSED, PWJH_ERROR_MESSAGE, PWJH_FILE_NAME, " +
               "PWJH_PWSE_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * sets the insert parameters
     * @param ps The insert prepared statement
     * @throws SQLException
     */
    public void setInsertParameters(PreparedStatement ps) throws SQLException
    {
        // The parameter indexes match the column order in getInsertText; both must change
        // together.
        JobGroup jg = super.getJobGroup();
        // the order of the insertions (calls to ps.setXXX) from here on is defined by PreparedStatement for
        // jobhistory table
        ps.setLong(1, m_id);
        ps.setLong(2, jg.getId());
        // A negative instance is stored as SQL NULL; 0 is still written as 0.
        if (m_instance < 0)
        {
            ps.setNull(3, Types.INTEGER);
        }
        else
        {
            ps.setInt(3, m_instance);
        }
        ps.setTimestamp(4, m_beginTime);
        if (m_endTime == null)
        {
            ps.setNull(5, Types.TIMESTAMP);
        }
        else
        {
            ps.setTimestamp(5, m_endTime);
        }
        if (m_tableName == null)
        {
            ps.setNull(6, Types.VARCHAR);
        }
        else
        {
            ps.setString(6, m_tableName);
        }
        if (m_subProcess == null)
        {
            ps.setNull(7, Types.VARCHAR);
        }
        else
        {
            ps.setString(7, m_subProcess);
        }
        if (m_beginDataTime == null)
        {
            ps.setNull(8, Types.TIMESTAMP);
        }
        else
        {
            ps.setTimestamp(8, m_beginDataTime);
        }
        if (m_endDataTime == null)
        {
            ps.setNull(9, Types.TIMESTAMP);
        }
        else
        {
            ps.setTimestamp(9, m_endDataTime);
        }
        ps.setInt(10, m_status);
        ps.setInt(11, m_rowsProcessed);
        if (m_errorMsg == null)
        {
            ps.setNull(12, Types.VARCHAR);
        }
        else
        {
            ps.setString(12, m_errorMsg);
        }
        if (m_fileName == null)
        {
            ps.setNull(13, Types.VARCHAR);
        }
        else
        {
            ps.setString(13, m_fileName);
        }
        // PWJH_PWSE_ID takes the alarm id, as PWJG_PWSE_ID does in JobGroup.createNew.
        ps.setInt(14, jg.getAlarmId());    
    }

    /**
     * Used to format this job history as a rowset row:
     * &lt;row  rownum="1"  filled="false"&gt;
     *      &lt;INSTANCE_NAME&gt;&lt;/INSTANCE_NAME&gt;
     *      &lt;SERVER&gt;&lt;/SERVER&gt;
     *      &lt;PWJH_ID&gt;&lt;/PWJH_ID&gt;
     *      &lt;TABLE_NAME&gt;&lt;/TABLE_NAME&gt;
     *      &lt;OBJECT&gt;&lt;/OBJECT&gt;
     *      &lt;SUB_PROCESS&gt;&lt;/SUB_PROCESS&gt;
     *      &lt;START_TIME&gt;&lt;/START_TIME&gt;
     *      &lt;ROWS_PROCESSED&gt;&lt;/ROWS_PROCESSED&gt;
     *      &lt;ERROR_MSG&gt;&lt;/ERROR_MSG&gt;
     *      &lt;END_TIME&gt;&lt;/END_TIME&gt;
     *      &lt;START_DATA&gt;&lt;/START_DATA&gt;
     *      &lt;END_DATA&gt;&lt;/END_DATA&gt;
     *      &lt;STATUS&gt;&lt;/STATUS&gt;
     *  &lt;/row&gt;
     * @param rowElement The row element to format
     * @throws PssInternalException 
     */
    public void format(Element rowElement) throws PssInternalException
    {
        Element                element              = null;
        String                 instanceName         = "ALL";
        String                 serverName           = "ALL";
        
        // Only positive instances are looked up; 0 and negatives show "ALL" for both names.
        if (m_instance > 0)
        {
            InfraTables tables      = InfraTables.getInstance();
            HashSet<String>         resultSet       = null;
            resultSet   = tables.getValuesByProperty("INSTANCE_ID",String.valueOf(m_instance),"INSTANCE_NAME");
            // The id is tried first as an instance; if it does not match exactly one instance it
            // is tried as an environment id, and then the server name stays "ALL".
            if (resultSet.size() == 1)
            {
                instanceName    = resultSet.iterator().next();
                resultSet   = tables.getValuesByProperty("INSTANCE_ID",String.valueOf(m_instance),"SERVER_NAME");
                // Assumes the server lookup returns a value whenever the instance name lookup did;
                // an empty set would throw NoSuchElementException.
                serverName  = resultSet.iterator().next();
            }
            else
            {
                resultSet   = tables.getValuesByProperty("ENVIRONMENT_ID", String.valueOf(m_instance), 
                                                         "ENVIRONMENT_NAME");
                if (resultSet.size() == 1)
                    instanceName    = resultSet.iterator().next();
            }
        }
        rowElement.addContent(new Element("INSTANCE_NAME").setText(instanceName));
        rowElement.addContent(new Element("SERVER").setText(serverName));
        rowElement.addContent(new Element("PWJH_ID").setText(String.valueOf(m_id)));
        rowElement.addContent(new Element("TABLE_NAME").setText(m_tableName));
        // OBJECT repeats the table name because PWJH_PROCESSED_OBJECT is filled from m_tableName
        // too.
        rowElement.addContent(new Element("OBJECT").setText(m_tableName));
        rowElement.addContent(new Element("SUB_PROCESS").setText(m_subProcess));
        rowElement.addContent(new Element("START_TIME").setText(PsDateFormat.format(m_beginTime)));
        rowElement.addContent(new Element("ROWS_PROCESSED").setText(String.valueOf(m_rowsProcessed)));
        rowElement.addContent(new Element("ERROR_MSG").setText(m_errorMsg));
        element = new Element("END_TIME");
        if (m_endTime != null)
        {
            element.setText(PsDateFormat.format(m_endTime));
        }
        rowElement.addContent(element);
        element = new Element("START_DATA");
        if (m_beginDataTime != null)
        {
            element.setText(PsDateFormat.format(m_beginDataTime));
        }
        rowElement.addContent(element);
        element = new Element("END_DATA");
        if (m_endDataTime != null)
        {
            element.setText(PsDateFormat.format(m_endDataTime));
        }
        rowElement.addContent(element);  
        element = new Element("STATUS");
        // Any status other than 0 or 1 is shown as OK, matching setFinished, where only all-2
        // groups count as OK.
        switch(m_status)
        {
            case ST:
                element.setText(JobGroup.STARTED);
                break;
            case FL:
                element.setText(JobGroup.FAILED);
                break;
            default:
                element.setText(JobGroup.OK);
        }
        rowElement.addContent(element);
    }
}
