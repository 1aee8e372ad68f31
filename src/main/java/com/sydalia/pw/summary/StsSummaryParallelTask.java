/*
 * Summarises one partition of a statistics table into the next-level table, running once per
 * context that the summary controller lists for that partition. doWork opens one pooled connection
 * with auto-commit off and prepares the main, copy and snapshot statements once. It then calls
 * processSingleContext for each context, which creates partitions, fills the destination and
 * snapshot tables, records job history and updates timestamp and range bookkeeping. A failure in
 * one context is rolled back and counted without stopping the others. The whole task then reports
 * failure through getExceptionMessage.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.nrt.loader.StsLoaderStatisticPW;
import com.sydalia.shared.dbms.utils.DBUtilities;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.pw.TimestampController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.taskpools.RunnableListItem;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Built with a source table and partition start, then run through doWork; the prepared statements
 * and connection are fields so that every per-context call reuses them.
 */
public class StsSummaryParallelTask extends RunnableListItem
{	
   private final String				m_srcTableName;
   private final String				m_dstTableName;
   private final String				m_partitionStartTime;
   /**
    * Inclusive upper bound of the partition window: for a one-hour slice starting at 10:00:00, it
    * becomes 10:59:59, so rows at the next slice's start are not also taken.
    */
   private final Timestamp				m_fromTimestamp;
   private final Timestamp				m_tillTimestamp;
   private final Timestamp				m_partStartTimestamp;
   private final JobGroup				m_jobGroup;
   private final StsSummaryController	m_sc;
   private final String				m_dbType;
   private final PartitionHandler  	m_ph;
   private final ConnectionManager	m_cm;
   private final DdmlFilesReader		m_dfr;
   private final StsThreadPool		m_summaryThreadPool;
   
   private String						m_exceptionMessage 		= null;
   /**
    * Supplies the SQL texts, including the snapshot table names; set in doWork before any context
    * is processed.
    */
   private StsSummaryStatement			m_summaryStatement		= null;
   private Connection					m_conn					= null;
   private PreparedStatement			m_pStmt					= null;
   private PreparedStatement			m_pCopyStmt				= null;
   /**
    * One entry per snapshot table, index-aligned with m_snapshotTabNames and
    * m_snapshotPartHandler.
    */
   private PreparedStatement[]			m_pSnapshotStmt			= null;
   private String[] 						m_snapshotTabNames 		= null;
   private PartitionHandler[]			m_snapshotPartHandler	= null;
   /**
    * Stays zero when the statement has no snapshots, so the snapshot loops in processSingleContext
    * and processSnapshots then do nothing.
    */
   private int							m_snapshotsCount		= 0;

   /**
    * Summary level code for "T", passed to partition creation and to every TimeRangeTableManager
    * so they all address the same level.
    */
   private static final int T_LEVEL = StatisticsTable.getEnumSummaryLevel("T");

   public final static long ONE_SEC_MILLIS = 1000;        // number of millis in one second
	
   // Logger
   private final Logger m_logger =
      LogService.loadLogger("com.sydalia.shared.dbms.nrt.summary", null, "PW",
         "PWFP", null, null, false, null, null);
	
   public StsSummaryParallelTask(
      String tableName,
      String partitionStartTime,
      JobGroup jobGroup) throws PssInternalException
   {
      try
      {
         m_srcTableName = tableName;
         m_partitionStartTime = partitionStartTime;
         // Parsed twice from the same string so the window start and the partition start are
         // separate Timestamp objects.
         m_fromTimestamp = PsDateFormat.parse(partitionStartTime);
         m_tillTimestamp = new Timestamp(m_fromTimestamp.getTime() + StsSummaryController.T_SLICE_MILLIS - ONE_SEC_MILLIS); // substract one second, not to duplicate values
         m_partStartTimestamp = PsDateFormat.parse(partitionStartTime);
         m_jobGroup = jobGroup;
			
         m_sc = StsSummaryController.getInstance();
         m_cm = ConnectionManager.getInstance();
         m_dbType = m_cm.getPoolAttribute("pw", "type");
         m_dfr = DdmlFilesReader.getInstance("pw");
			
			StatisticsTable srcTabDef  = (StatisticsTable)m_dfr.getTable(tableName, true);
         // The destination is the level above the source, taken from the source table's
         // definition; its partition handler is built below.
         m_dstTableName = srcTabDef.getNextLevelTableName();

         StatisticsTable destTabDef = (StatisticsTable)m_dfr.getTable(m_dstTableName, true);
         m_ph = PartitionHandler.handlerFactory(destTabDef, m_dbType);
         m_summaryThreadPool = StsThreadPool.getInstance();       
      }
      catch (Exception exp)
      {
         // Any setup failure is logged with the table and partition, then rethrown wrapped, so no
         // task is created half-initialised.
         m_logger.warning("2050200", "STS Summary failed for table " + tableName +
            " and partition timestamp " + partitionStartTime + " due to " +
            exp.getMessage(),
            new Object[] { tableName, partitionStartTime, exp.getMessage(), "" },
            exp);
         throw new InfraException(exp, "summary failed");
      }
   }

   protected void doWork()
   {
      boolean endedOk = true;
      int processedInstances = 0;
      int failedInstance = 0;
      
      // connect to db and prepare statement
      try
      {
         m_conn = m_cm.getConnection("pw");
         // With auto-commit off, a failed context can be rolled back alone in processSingleContext
         // without undoing other contexts.
         m_conn.setAutoCommit(false);         

         ((ConnectionTimestamp)m_conn).setActivatePres(true); // Indicate we want to use precision timestamps

         // The cast just above requires the pool to hand back a ConnectionTimestamp; otherwise the
         // ClassCastException is caught below and the task fails.
         m_summaryStatement = StsSummaryStatementsManager.getSummaryStatement(m_srcTableName);
         String sqlText =  m_summaryStatement.getStatementText();
         m_pStmt = m_conn.prepareStatement(sqlText);
         if(m_summaryStatement.hasSnapshots())
         {
            // Sizes all three snapshot arrays from the same name list so an index refers to the
            // same table in each.
            m_snapshotsCount = m_summaryStatement.getSnapshotTableNames().size();
            m_pSnapshotStmt =  new PreparedStatement[m_snapshotsCount];
            m_snapshotTabNames = new String[m_snapshotsCount];
            m_snapshotPartHandler = new PartitionHandler[m_snapshotsCount];
            m_pCopyStmt = m_conn.prepareStatement(m_summaryStatement.getCopyStatementText());
            int index = 0;
            for(String snapshotTabName:m_summaryStatement.getSnapshotTableNames())
            {
               String sText = m_summaryStatement.getSnapshotStatementText(snapshotTabName);
               m_snapshotTabNames[index] = snapshotTabName;
					StatisticsTable snapTabDef  = (StatisticsTable)m_dfr.getTable(snapshotTabName, true);
					m_snapshotPartHandler[index] = PartitionHandler.handlerFactory(snapTabDef, m_dbType);
               // The index is advanced only after the statement is prepared; if preparation throws
               // midway, later slots stay null, which the finally block allows for.
               m_pSnapshotStmt[index++] = m_conn.prepareStatement(sText);
            }
         }
         
         for(Integer contextId : m_sc.getContexts(m_srcTableName, m_partitionStartTime))
         {
            // Checked before each context so a pool shutdown stops the task between contexts,
            // never inside one.
            if (m_summaryThreadPool.shouldStopNow()) break;
            processedInstances++;
            endedOk = processSingleContext(contextId);
            // A failing context does not stop the loop; failures are only counted and reported
            // after all contexts have been tried.
            if(!endedOk)
               failedInstance++;
         }
         // Thrown inside the try so the catch below records the message; for example, 2 failures
         // out of 5 contexts gives "failed for 2 out of 5 instances."
         if(failedInstance > 0)
         {
            // at least one of the contexts failed to summarize; report the task as failed
            throw new RuntimeException("STS Summary of table " + m_srcTableName + " failed for " +
               failedInstance + " out of " + processedInstances + " instances.");
         }
      }
      catch(Exception e)
      {
         setExceptionMessage(e);
         m_logger.warning("2050200", "STS Summary failed for table " + m_srcTableName +
            " and partition timestamp " + m_partitionStartTime + " due to " +
            e.getMessage() + "\n" + m_summaryStatement,
            new Object[] { m_srcTableName, m_partitionStartTime, e.getMessage(), m_summaryStatement },
            e);
      }
      finally
      {
         if (m_pStmt != null)
         {
            try { m_pStmt.close(); } catch (SQLException se) {}
         }
			// The snapshot array is walked only when the copy statement exists, since both are set
			// up in the same hasSnapshots branch and the array is allocated first.
			if(m_pCopyStmt != null)
			{
				try { m_pCopyStmt.close(); } catch (SQLException se) {}
				for (PreparedStatement pStmt : m_pSnapshotStmt)
				{
					if (pStmt != null)
					{
						try { pStmt.close(); } catch (SQLException se) {}
					} 
				} 
         }
         // Runs on every path so the pooled connection goes back to the manager even after a
         // failure.
         m_cm.freeConnection(m_conn);
      }
   }
   
   /**
    * The following method sumarises the records of same table name, same context id
    * and same partition time.
    * The method returns true in case of succesfull load, false if the load failed.
    * @param contextId context to summarize
    * @return true if the context was summarized successfully
    */
   private boolean processSingleContext(Integer contextId) throws PssInternalException
   {
      // Returns false rather than throwing for ordinary failures so doWork can go on with the next
      // context.
      boolean endedOk = true;
      JobHistory jobHistory = null;
      String[] receivedRange = new String[2];
      
      // load data from the detailed level, of the current instance, into the current level
      try
      {
         jobHistory = m_jobGroup.getNewJobHistory(contextId.intValue(), m_dstTableName, "STS_SUMMARY");
         jobHistory.setDataStartTime(m_partStartTimestamp);
         jobHistory.setDataEndTime(m_partStartTimestamp);
         int insertCount = 0;

			// A null handler means the destination table needs no partition creation.
			if(m_ph != null)
				m_ph.createPartition(contextId, m_conn, m_partStartTimestamp, T_LEVEL);
			
         // check if instance of the destination table was created
         TimeRangeTableManager trtm = new TimeRangeTableManager(m_conn, contextId, m_dstTableName, T_LEVEL, false);
         // When the destination instance is missing, no rows are loaded, but the received range is
         // still started and committed below, so the partition is recorded as handled.
         if(trtm.isInstanceExist())
         {
            // Empties or creates the temp table before the summary statement runs, so leftovers
            // from an earlier context are not summarised again.
            createTempTable(m_summaryStatement.getCreateTempTableText());
            
            // Returns the received-timestamp window as two strings, start then end; index 0 is
            // passed again to commitTablePartitionSummary.
            receivedRange = m_sc.startTablePartitionSummary(m_conn, m_srcTableName, m_partitionStartTime, contextId);
            // The summary SQL must take exactly these five placeholders in this order: context,
            // partition window start and end, received window start and end.
            m_pStmt.setInt(1, contextId);
            DBUtilities.setPwNotNullableTimestamp(m_pStmt, 2, m_fromTimestamp);
            DBUtilities.setPwNotNullableTimestamp(m_pStmt, 3, m_tillTimestamp);
            DBUtilities.setPwNotNullableTimestamp(m_pStmt, 4, PsDateFormat.parse(receivedRange[0]));
            DBUtilities.setPwNotNullableTimestamp(m_pStmt, 5, PsDateFormat.parse(receivedRange[1]));
            
            insertCount = m_pStmt.executeUpdate();
            jobHistory.setRowsProcessed(insertCount);
            // Returns the job history of the last snapshot table, or the same one when there are
            // no snapshots; it is finished below.
            jobHistory = processSnapshots(jobHistory, contextId);
            
            // update the summary controller
            TimestampController tsc = TimestampController.getInstance();
            // The destination and each snapshot table get their own timestamp-controller entry and
            // range update, in the same way.
            updateSummaryController(m_conn, m_dstTableName, contextId, tsc);
            for(int i = 0; i < m_snapshotsCount; i++)
               updateSummaryController(m_conn, m_snapshotTabNames[i], contextId, tsc);
            
            // update table range
            updateTableRange(m_conn, m_dstTableName, contextId);
            for(int i = 0; i < m_snapshotsCount; i++)
               updateTableRange(m_conn, m_snapshotTabNames[i], contextId);                        
         }
         else // Summarizing instance that does not exists is a pointless operation
         {
				receivedRange = m_sc.startTablePartitionSummary(m_conn, m_srcTableName, m_partitionStartTime, contextId);
				m_logger.fine("STS Summary is skipped for table " + m_srcTableName +
					" and context " + contextId + " since the context does not exist");               
         }
         // Reached on both branches, closing the received range that was started above.
         m_sc.commitTablePartitionSummary(m_conn, m_srcTableName, m_partitionStartTime, receivedRange[0], contextId);
         
         jobHistory.finishJob();
         jobHistory = null;

         
         m_logger.fine("STS Summary commpleted. " + insertCount +
            " rows were loaded into table " + m_dstTableName +
            " as SELECT from " + m_srcTableName +
            " WHERE context ID = " + contextId +
            " AND partition timestamp = \'" + m_partitionStartTime +
            "\' AND received timestamp BETWEEN \'" + receivedRange[0] +
            "\' AND \'" + receivedRange[1] + "\'");
      }
      catch(Exception e)
      {         
         endedOk = false;
         // Discards whatever this context wrote since the last commit; an error during rollback is
         // ignored so that the logging and job failure still happen.
         try { m_conn.rollback(); } catch (Exception e1) {};
         
         m_logger.warning("2050201", "STS Summary failed for table " + m_srcTableName +
            ", context id " + contextId + ",\n partition timestamp " + m_partitionStartTime +
            ",\n and recieved timestamp between \'" + receivedRange[0] + "\' and \'" +
            receivedRange[1] + "\'\n due to " + e.getMessage(),
            new Object[] { m_srcTableName, contextId, m_partitionStartTime,
               receivedRange[0], receivedRange[1], e.getMessage(), m_summaryStatement },
               e);
         // Null means either that no job was created or that it was already finished, so a job is
         // never marked failed twice.
         if(jobHistory != null)
         {
            jobHistory.updateJobFailed("Exception encountered: " + e.getMessage());
            jobHistory = null;
         }
      }
      
      return endedOk;
   }

   private JobHistory processSnapshots(JobHistory prev, int contextId) throws Exception
   {
      // The copy runs once per context, before any snapshot statement.
      if(m_pCopyStmt != null)
         m_pCopyStmt.executeUpdate(); // run the copy statement before the snapshot statements
      
      JobHistory jobHistory = prev;
      for(int i = 0; i < m_snapshotsCount; i++)
      {
         // Each snapshot closes the previous job and opens its own, so rows are counted per table:
         // the summary job first, then one per snapshot.
         jobHistory.finishJob();
         jobHistory = m_jobGroup.getNewJobHistory(contextId, m_snapshotTabNames[i], "SNAPSHOT");
         jobHistory.setDataStartTime(m_partStartTimestamp);
         jobHistory.setDataEndTime(m_partStartTimestamp);
         
			if(m_snapshotPartHandler[i] != null)
				m_snapshotPartHandler[i].createPartition(contextId, m_conn, m_partStartTimestamp, T_LEVEL);
				
         int rowsProcessed = m_pSnapshotStmt[i].executeUpdate();
         jobHistory.setRowsProcessed(rowsProcessed);
      }
      return jobHistory;
   }

   /*
    * The following method will return the exception message if summary failed
    * otherwise it return null
    */
   public String getExceptionMessage() { return m_exceptionMessage; }
		
   // +------------------------- Private Methods ------------------------+
   private void setExceptionMessage(Exception e) { m_exceptionMessage = e.getMessage(); }
		
   /**
    * The following method updates the timestamp controller to indicate that the table 
    * summarization is completed in order to be included in the view
    * @param conn database connection
    * @param destTabName destination table name
    * @param contextId source context ID
    * @param tsc timestamp controller to update
    * @throws PssInternalException
    */
   private void updateSummaryController(Connection conn, String destTabName,
      	int contextId, TimestampController tsc) throws PssInternalException
   {
		// The instance ID is looked up fresh for each table; the entry records the current time
		// and the partition start.
		TimeRangeTableManager trtm = new TimeRangeTableManager(conn, contextId, destTabName, T_LEVEL, false);
		Timestamp timeBeforeUpdate = new Timestamp(I3Time.getTime());
      tsc.addEntry(conn, destTabName, trtm.getInstanceId(), timeBeforeUpdate,
         	m_partStartTimestamp);
   }
		
	/**
	 * Update minmum and maximum ranges of summary level
	 * @param conn Database connection object
	 * @param destTabName Destination table name
	 * @param contextId Source context ID
	 * @return True upon success, false if the table instance does not exist
	 * @throws PssInternalException
	 */
	private boolean updateTableRange(Connection conn, String destTabName, int contextId) throws PssInternalException
	{
		TimeRangeTableManager trtm = new TimeRangeTableManager(conn, contextId, destTabName, T_LEVEL, false);
		if (!trtm.isInstanceExist()) return false;
		Timestamp startTimestamp = trtm.getStartDate();
		Timestamp endTimestamp = trtm.getEndDate();
		// Widens the stored range to include the partition start: with a range of 10:00 to 12:00,
		// a 13:00 partition moves the end to 13:00, an 08:00 partition moves the start to 08:00,
		// and 11:00 changes nothing.
		if (startTimestamp == null || endTimestamp == null)
		{
			// With no stored range yet, start and end both become the partition start.
			trtm.updateTimeRange(m_partStartTimestamp, m_partStartTimestamp);
		}
		else
		{
			if (endTimestamp.before(m_partStartTimestamp))
			{
				trtm.updateEndTimeRange(m_partStartTimestamp);
			}
			else if (startTimestamp.after(m_partStartTimestamp))
			{
				trtm.updateStartTimeRange(m_partStartTimestamp);
			}
		}
		return true;
	}
		
	// The temp table is truncated before each summarization and created if truncation reports error 4701
	private void createTempTable(String createTempTableText) throws SQLException
	{
		
		// A null text means the statement uses no temp table.
		if (createTempTableText == null) return;
		Statement stmt = null;
		try
		{
			stmt = m_conn.createStatement();
			stmt.execute("TRUNCATE TABLE " + StsLoaderStatisticPW.getTempTableName(m_dstTableName));
		}
		catch (SQLException se)
		{
			// Only this error code falls back to running the create text; any other truncate
			// failure is rethrown to the caller, which treats the context as failed.
			if (se.getErrorCode() == 4701 && stmt != null)
			{
				stmt.execute(createTempTableText);				
			}
			else throw se;
		}
		finally
		{
			// Closes the statement whether the truncate worked, the create ran or an error is
			// propagating.
			if (stmt != null) stmt.close();
		}		
	}	
}
