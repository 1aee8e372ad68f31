/*
 * Purges old rows from every STS table that the "pw" DDML reader lists, keeping the number of days
 * set by the DAYS-TO-KEEP process parameter. runTask opens a job history record, borrows one
 * pooled connection with auto-commit off and calls stsPurge for each table, logging a table's
 * failure and moving on to the next table. When the pool uses partitions, stsPurge calls the
 * stored procedure sts_purge_tables; otherwise it deletes rows older than the cutoff in chunks.
 * The static connection manager is shared by runTask and the static stsPurge, which sets it itself
 * if it is still null.
 */
package com.sydalia.pw.purge;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.dbms.utils.DeleteChunk;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.dbms.utils.StsOracleSubPartitionTemplateUpdater;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.pw.DBType;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;

public class StsPurge extends ReusableTask
{
  /**
   * Job record for the whole run; it is set to null once finished, so the outer catch marks it
   * failed only if it was not already finished.
   */
  protected JobHistory m_jobHistory = null;
  /**
   * Used both as the cache key in DdmlFilesReader and as the registry path to read.
   */
  protected static final String MSSQL_STS_FILE_GROUPS_REGISTRY_PATH = "registry/products/pw/ddml/filegroups/sts-fg-name";
  /**
   * Static, so it is shared by all instances and by the static stsPurge, which may run before any
   * runTask call.
   */
  private static ConnectionManager m_cm = null;
  private static Logger logger =
    LogService.loadLogger("com.sydalia.pw.purge.sts", null, "PW", "FP", null, null, false, null, InstanceServersController.getInstance());
  public StsPurge(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup, int timeout)
  {
    super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup, timeout);
  }

  /**
   * Keeps the inherited m_jobGroup unless a non-null group is passed.
   */
  public StsPurge(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup, int timeout, JobGroup jobGroup)
  {
    super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup, timeout);
    if(jobGroup != null)
      m_jobGroup = jobGroup;
  }

  @Override
  public void runTask() {
    Connection con = null;
    try
    {
      logger.fine( "Starting STS Purge process....");

      ///////////////////////////////////////////////////////////////
      /// Creating a JobHistory record
      ///////////////////////////////////////////////////////////////
      m_jobHistory = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "PURGE HANDLER", "STS PURGE");

      ///////////////////////////////////////////////////////////////
      /// Retrieving the tasks parameters
      ///////////////////////////////////////////////////////////////
      int daysToKeep = getDaysToKeep();

      DdmlFilesReader ddmlReader = DdmlFilesReader.getInstance("pw");
      ArrayList<StsTable> tables = ddmlReader.getStsTables();
      StsTable tab = null;
      String tableName = null;
      m_cm = ConnectionManager.getInstance();
      con = m_cm.getConnection ("pw");
      // With auto-commit off, each table's purge is committed or rolled back inside stsPurge.
      con.setAutoCommit(false);
      if (tables != null)
      {
        for (int i=0; i <tables.size(); i++)
        {
           tab = tables.get(i);
           tableName = tab.getName();
          try
          {
            // The per-table try lets the remaining tables be purged after one of them fails.
            stsPurge(m_jobGroup, tableName, daysToKeep, true , con);
          }
          catch(Exception e)
          {
            logger.log(Level.SEVERE, "2000752", null, new Object[]{ tableName }, e);
           }
        }
      }
      ///////////////////////////////////////////////////////////////
      /// Updating the JobHistory record
      ///////////////////////////////////////////////////////////////
      m_jobHistory.finishJob();
      m_jobHistory = null;

      logger.fine( "The STS Purge process successfully ended");
    }
    catch (Exception e)
    {
      logger.log(Level.SEVERE, "2000752", null, null, e);

      try
      {
        if(m_jobHistory != null)
          {
            m_jobHistory.updateJobFailed("STS Purge failed. see log for additional information");
            m_jobHistory = null;
          }
      }
      catch(Exception f)
      {
        logger.log(Level.SEVERE, "2000334", null, null, f);
       }
    }
    finally
    {
        // Return connection to DB pool
       if (con != null)
       {
         // The connection goes back to the pool whether the run succeeded or failed.
         m_cm.freeConnection(con);
       }
    }
  }

  /**
   * A job history entry is kept only when jobGroup is non-null; shouldDropPartitions reaches the
   * procedure as the text "true" or "false".
   */
  public static void stsPurge(JobGroup jobGroup, String tableName, int daysToKeep, Boolean shouldDropPartitions, Connection con)
  {
    JobHistory jobHistory = null;
    String fileGroup = "";
    Timestamp pwLocalTime = null;
    Timestamp gmtTime = null;
    int timezoneHourOffset = 0;
    Statement getLock = null;
    CallableStatement callStmt = null;

    try
    {
      if(jobGroup != null)
        jobHistory = jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, tableName, "STS PURGE");
      // Only MSSQL gets a file group name; other databases pass an empty string to the procedure.
      if (DBType.getPWDBType().equalsIgnoreCase("mssql"))
        fileGroup = getFileGroupName();

      if(m_cm == null)
    	  m_cm = ConnectionManager.getInstance();
      if (m_cm.isUsingPartitions("pw", null))
      {
    	  // The subpartition template is updated before any purge call on the partitioned path.
    	  StsOracleSubPartitionTemplateUpdater stsOracleUpdate = new StsOracleSubPartitionTemplateUpdater();
    	  stsOracleUpdate.updateSTSOracleSubPartitions();
        long currentTime = System.currentTimeMillis();
        // For example, in EST in winter getOffset returns -18000000 ms, which gives -5, so gmtTime
        // is local time plus five hours; a +5:30 zone truncates to 5 because of integer division.
        pwLocalTime = new Timestamp(currentTime);
        // we need the offset in hours between GMT and local time. Ex GMT -5 EST.
        timezoneHourOffset = TimeZone.getDefault().getOffset(currentTime) / 1000 / 60 / 60;
        //
        // changing local time to GMT by subtracting gmt time offset.
        //
        gmtTime = DateUtil.addHours(pwLocalTime, -timezoneHourOffset);
        if (DBType.getPWDBType().equalsIgnoreCase("mssql"))
        {
          // WHERE 1=2 returns no rows, but TABLOCKX takes an exclusive SQL Server table lock that
          // lasts for the open transaction while auto-commit is off.
          getLock = con.createStatement();
          getLock.execute("SELECT TOP 1 * FROM " + tableName + " WITH(TABLOCKX) WHERE 1=2 ");
        }
        // The seven parameters, in order: table, days to keep, drop flag, file group, local time,
        // GMT time and hour offset.
        String statement = "{call sts_purge_tables(?,?,?,?,?,?,?)}";
        callStmt = con.prepareCall(statement);
        callStmt.setString(1, tableName);
        callStmt.setInt(2, daysToKeep);
        callStmt.setString(3, shouldDropPartitions.toString());
        callStmt.setString(4, fileGroup);
        callStmt.setTimestamp(5, pwLocalTime);
        callStmt.setTimestamp(6, gmtTime);
        callStmt.setInt(7, timezoneHourOffset);
        logger.fine( "purge statement " + statement + "parameters are: " + tableName + "," + daysToKeep + "," + shouldDropPartitions.toString() + "," + fileGroup + "," + pwLocalTime + "," + gmtTime + "," + timezoneHourOffset);
        callStmt.execute();
        // The reference stays set after this close, so the finally block still commits; closing an
        // already closed JDBC statement has no effect.
        callStmt.close();
      }
      else
      {
        // The cutoff is the current I3Time minus daysToKeep; with 7, rows older than seven days
        // before now are deleted.
        Timestamp saveUntil = new Timestamp(I3Time.getTime());
        saveUntil = DateUtil.DecreaseDays(saveUntil, daysToKeep);
        // Characters 3 to 6 name the timestamp column, so a table named PS_ABCD_X gives
        // ABCD_TIMESTAMP; a name shorter than seven characters throws.
        String tablePrefix  = tableName.substring(3, 7);
        String  								whereClause = tablePrefix + "_TIMESTAMP < ? ";
  	    // Deletes in chunks of 10000 rows, with saveUntil bound to the single placeholder.
  	    int deletedRows = DeleteChunk.deleteInChunksByTimestamp(con, m_cm.getPoolType ("pw"), tableName, whereClause, null, 10000, saveUntil);
        if(jobHistory != null)
          jobHistory.setRowsProcessed(deletedRows);
      }

      ///////////////////////////////////////////////////////////////
      /// Updating the JobHistory record
      ///////////////////////////////////////////////////////////////
      if(jobHistory != null)
      {
        jobHistory.finishJob();
        jobHistory = null;
      }

    }
    catch (Throwable th)
    {
      // Throwable is caught so nothing escapes to the caller's table loop; every input is logged
      // to help diagnose the failed table.
      logger.log(Level.SEVERE, "2000752", null, new Object[]{ tableName }, th);
      String results = "tableName = " + tableName + " daysToKeep = " + daysToKeep + " shouldDropPartitions = " + shouldDropPartitions.toString() + " fileGroup = " + fileGroup + " pwLocalTime = " + pwLocalTime + " gmtTime = " + gmtTime + " timezoneHourOffset = " + timezoneHourOffset;
      logger.severe("2050037", "%s", new Object[] { results }, new Object[] { th });

      try
      {
        if(jobHistory != null)
        {
          jobHistory.updateJobFailed(th.getMessage());
          jobHistory = null;
        }
        // The rollback undoes this table's uncommitted work and ends the transaction that held the
        // MSSQL table lock.
        con.rollback();
      }
      catch(Exception f)
      {
        logger.log(Level.SEVERE, "2000334", null, null, f);
      }
    }finally
    {
      // A commit happens only when the callable statement was prepared, which is the partitioned
      // path; after a rollback there is nothing left to commit.
      try
      {
        if(getLock != null)
          getLock.close();
        if (callStmt != null)
        {
          con.commit();
          callStmt.close();
        }
      }
      catch (Exception e)
      {
        logger.log(Level.SEVERE, "2050037", null, null, e);
      }
    }
  }

  /**
   * A missing DAYS-TO-KEEP is logged and defaults to 1 day; text that is not a number throws
   * NumberFormatException to runTask, which marks the job failed.
   */
  public int getDaysToKeep() throws Exception
  {
    String timeToKeep = null;

    try
    {
      HashMap<String, String> params = getParameters();
      timeToKeep = params.get("DAYS-TO-KEEP");
      if(timeToKeep == null)
      {
        logger.log(Level.SEVERE, "2000751", null, null, new Object[]{ "DAYS-TO-KEEP" });
        timeToKeep = "1";
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    return Integer.parseInt(timeToKeep);
  }

  /**
   * Loads the process parameters for m_alarmId and maps each child of rowset/row from element name
   * to text; with no row it returns an empty map.
   */
  private HashMap<String, String> getParameters() throws Exception, PssInternalException
  {
    HashMap<String, String> parametersMap = new HashMap<String, String>();
    Document doc = null;
    try
    {
      doc = InstanceParamsManager.getProcessParameters(m_alarmId, true);
    }
    catch (RetrieverException rExp)
    {
      // A retrieval failure is wrapped in InfraException with a translated message.
      throw new InfraException(rExp, logger.getMSGTranslation("2000339", null, null));
    }

    Element row = doc.getRootElement().getChild("rowset").getChild("row");
    if (row != null)
    {
      for (Iterator<Element> i = XmlUtility.getChildren(row).iterator(); i.hasNext();)
      {
        Element item = i.next();
        parametersMap.put(item.getName(), item.getText());
      }
    }
    return parametersMap;
  }

  /**
   * Returns the file group that should be used. By default it looks at MSSQL_STS_FILE_GROUPS_REGISTRY_PATH path in the registry
   * if it doesn't exist in the registry it will return its default value which is PRIMARY
   *
   */
  public static String getFileGroupName()
  {
    String fileGroupName = null;

    // The cached value is checked first, so the registry is read at most once per successful
    // lookup.
    fileGroupName = DdmlFilesReader.getFileGroupName(MSSQL_STS_FILE_GROUPS_REGISTRY_PATH);

    if(fileGroupName == null)
    {
      try
      {
        fileGroupName = QuickRegistry.getValue(MSSQL_STS_FILE_GROUPS_REGISTRY_PATH);
        if(fileGroupName == null)
          fileGroupName = "";

        // After we got the filegroup from the registry or even null then we add it to Map
        DdmlFilesReader.setFileGroupName(MSSQL_STS_FILE_GROUPS_REGISTRY_PATH, fileGroupName);
      }
      catch (PssInternalException pie)
      {
        // ignored; falls back to PRIMARY below
      }
    }
    // Null (left when the registry throws), "DEFAULT" and "" all map to PRIMARY.
    if (fileGroupName != null && (!(fileGroupName.equals("DEFAULT") || fileGroupName.equals(""))))
      return fileGroupName;
    else
      return "PRIMARY";
  }

}
