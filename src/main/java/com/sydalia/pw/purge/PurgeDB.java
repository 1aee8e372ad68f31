/*
 * Deletes old data from the statistics and summary tables of the "pw" pool, choosing the method by
 * pool type and by whether partitions are used. purgeHandler dispatches to the Oracle partitioned
 * path, the Oracle non-partitioned path or the SQL Server/HSQL path. Each path checks the
 * scheduler interval against m_totalRuns, gets a save-until timestamp from getUntilTime and
 * removes data older than it. getUntilTime combines the external retention, the baseline retention
 * and the time to keep from getTimeToKeep. Each path turns autocommit off on m_con, commits after
 * each table, records progress in JobHistory rows and restores autocommit at the end.
 */
package com.sydalia.pw.purge;

import com.sydalia.pw.scheduler.SchedulerInstancesManager;
import com.sydalia.pw.summary.StsSummaryStatement;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.dbms.utils.DeleteChunk;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.SummaryTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.pw.TimeRangeTableManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Document;
import org.jdom.Element;

public class PurgeDB
{
    /**
     * Job history of the table currently being purged; reassigned for each table so the catch
     * blocks can mark that table's job failed.
     */
    protected JobHistory jh = null;
    private static Logger logger = LogService.loadLogger("com.sydalia.pw.purge", null, "PW", "FP",
            null, null, false, null, InstanceServersController.getInstance());
    /**
     * Partitions of one instance and table whose end timestamp lies in the half-open range (second
     * bound, first bound], oldest first.
     */
    protected static final String GET_PARTITIONS = "SELECT PWPR_PARTITION_NAME, " + 
    "PWPR_END_TIMESTAMP, PWPR_PWII_ID,PWPR_START_TIMESTAMP FROM PS_PWPR_PARTITION_RANGE " +
    "WHERE PWPR_END_TIMESTAMP <= ? AND PWPR_END_TIMESTAMP > ?" + 
    " AND PWPR_PWII_ID = ? AND PWPR_TABLE_NAME = ? ORDER BY PWPR_END_TIMESTAMP";
    
    /**
     * One row per distinct pair of instance id and table name in the partition range table,
     * ordered by instance and then table; this drives purgePartitionedTables.
     */
    protected static final String GET_TABLES = "SELECT DISTINCT PWPR_PWII_ID, PWPR_TABLE_NAME" + 
    " FROM PS_PWPR_PARTITION_RANGE ORDER BY 1,2";
    
    /**
     * Also returns the recorded start timestamp; purgeNonPartitionedTables uses it to skip tables
     * whose oldest data is newer than the save-until time.
     */
    protected static final String GET_TABLES_TO_PURGE = "SELECT DISTINCT PWTR_PWII_ID, " + 
    "PWTR_TABLE_NAME, PWTR_START_TIMESTAMP FROM PS_PWTR_TABLE_RANGE ORDER BY 1,2";
    
    /**
     * MAX always yields one row, holding NULL when no baseline uses the given time unit.
     */
    protected static final String BASELINE_INFO = "SELECT MAX(PWBI_TIME_TO_KEEP) FROM " + 
    "PS_PWBI_BASELINES_INFORMATION WHERE PWBI_TIME_UNITS = ? ";
    
    /**
     * Keyed by descriptive labels, so each table overwrites the previous table's values and the
     * logged map shows the last table and instance handled.
     */
    protected HashMap<String, Object> errorInformationProps = new HashMap<String, Object>();
    
    /**
     * All purge statements run on this connection; each purge method switches autocommit off and
     * restores it when done.
     */
    protected Connection m_con = null;
    protected ConnectionManager m_cm = null;
    protected JobGroup m_jobGroup = null;
    /**
     * Passed to SchedulerInstancesManager.getInstances to fetch the scheduler document that holds
     * each instance's interval.
     */
    private int m_alarmId;
    // run counter used to decide whether an instance is due for purge
    private long m_totalRuns;
    /**
     * Resolves table names to Table definitions in the Oracle paths; the SQL Server path asks
     * DdmlFilesReader.getInstance("pw") instead.
     */
    protected DdmlFilesReader m_ddmlReader;
    
    /**
     * Days kept for tables marked for external purge. Static, so every constructor that reads the
     * registry replaces it for all instances, and the static getUntilTime reads it.
     */
    protected static int externalPurgeNumOfDays = 30;
    
    public PurgeDB(ConnectionManager cm, Connection con,JobGroup jobGroup, int alarmId, long totalRuns,DdmlFilesReader ddmlReader)
    {
    	m_cm = cm;
        m_con = con;
        m_jobGroup = jobGroup;
        m_alarmId = alarmId;
        m_totalRuns = totalRuns;
        m_ddmlReader = ddmlReader;
        try
        {
        	// If the registry lookup or the integer parse fails, the earlier value (30 by default)
        	// stays and only an info message is logged.
        	String value = QuickRegistry.getValue("/registry/products/pw/purge/parameters/external-purge-retention");
        	externalPurgeNumOfDays = Integer.parseInt(value);
        }
        catch(Exception exp)
        {
        	logger.info("-1", "Unable to get external-purge-retention value from the registry.", null, exp);
        }
    }
    
    // will return the maximum time for the baseline
    protected static Timestamp getBaseLineTime(int timeToKeep, String summaryLevelStr) throws PssInternalException
    {

        // Every result is measured back from the current moment.
        Timestamp baselineSaveUntil = null;
        Timestamp sysTimeStamp =  new Timestamp(new Date().getTime());

        // "W" subtracts timeToKeep weeks and "M" subtracts months; for example 4 with "W" gives
        // now minus four weeks. Any other unit returns now itself, which in getUntilTime is not
        // earlier than a purge time that lies before now, so the purge time is chosen.
        if(summaryLevelStr.equals("W"))
            baselineSaveUntil = DateUtil.DecreaseWeeks(sysTimeStamp, timeToKeep);
        else if(summaryLevelStr.equals("M"))
            baselineSaveUntil = DateUtil.minusMonthsTimeStamp(sysTimeStamp, timeToKeep);
        else
            baselineSaveUntil = sysTimeStamp;

        return baselineSaveUntil;
    }

    
    public void logErrorProperties(Level level)
    {
        // The whole map is passed as a single message argument under id "2050000". It is logged at
        // FINER after each table and at CONFIG after a failure.
        logger.log(level, "2050000", null, new Object[] {errorInformationProps.toString() }, (Throwable)null);
    }
    
    /**
     * Check if the statistics table support external purge
     * 
     * @param statTable
     * @param summaryLevelStr
     * @return true - external purge, false - ds purge
     */
    private static boolean checkIfExternalPurge(StatisticsTable statTable, String summaryLevelStr) throws PssInternalException
    {
        // A null list means the table is purged the normal way. The entry "all" matches every
        // level; for example the list ["W"] matches only the level string "W".
        ArrayList<String> summaryLevelList = statTable.getExternalPurge();
        if (summaryLevelList == null)
        {
            return false;
        }
        else if (summaryLevelList.contains("all") || summaryLevelList.contains(summaryLevelStr))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns the time until which the data of the given table is kept.
     */
    public static Timestamp getUntilTime( Connection conn, int instance, StatisticsTable statTable) throws SQLException,
    PssInternalException
    {
        PreparedStatement pstmt = null;
        ResultSet rset = null;
        try
        {
            // One reference time is shared by the external, baseline and purge candidates so that
            // they compare on the same basis.
            Timestamp sysTimeStamp =  new Timestamp(new Date().getTime());
            
            int summaryLevel = statTable.getSummaryLevel();
            String summaryLevelStr = StatisticsTable.getLevelString(summaryLevel);
            
            // External purge skips the baseline and time-to-keep lookups; with the default of 30
            // the result is now minus 30 days.
            if(checkIfExternalPurge(statTable, summaryLevelStr))
            {
                return DateUtil.DecreaseDays(sysTimeStamp, externalPurgeNumOfDays);
            }
            
            String technology = statTable.getTechnology();
            // The normalized technology is the key that getTimeToKeep uses when the instance is 0.
            technology = StsSummaryStatement.handleSmartlinkTechnology(technology);
            // The partition level sets the unit of timeToKeep (days, weeks or months), while
            // summaryLevelStr selects the baseline row.
            String partitionLevel = StatisticsTable.getPartitionLevel(summaryLevel);
            
            if (partitionLevel == null)
                throw new InfraException (null, "Found unknown partition level:"+ partitionLevel + " in purge information" );
             
            // Finds the longest baseline retention that uses this table's summary-level unit.
            pstmt =
                conn.prepareStatement(BASELINE_INFO);
            pstmt.setString(1, summaryLevelStr);
            rset = pstmt.executeQuery();
            Timestamp baselineSaveUntil = null;
            // Because of MAX a row always comes back. When no baseline matches, getInt reads NULL
            // as 0, so getBaseLineTime returns now and the purge time wins below.
            if (rset.next())
            {
                int time = rset.getInt(1);
                baselineSaveUntil = getBaseLineTime(time,summaryLevelStr);
            }
            // The finally block closes the statement again, which JDBC treats as a no-op.
            pstmt.close();
            
            // May be the default 999 when the parameter queries return no rows.
            int timeToKeep = getTimeToKeep(instance, summaryLevel, technology);
            
            Timestamp purgeSaveUntil;
            // For example, partition level "D" with timeToKeep 14 gives now minus 14 days.
            if(partitionLevel.equals("D"))
                purgeSaveUntil = DateUtil.DecreaseDays(sysTimeStamp, timeToKeep);
            else if(partitionLevel.equals("W"))
                purgeSaveUntil = DateUtil.DecreaseWeeks(sysTimeStamp, timeToKeep);
            else if(partitionLevel.equals("M"))
                purgeSaveUntil = DateUtil.minusMonthsTimeStamp(sysTimeStamp, timeToKeep);
            else
                throw new InfraException (null, "Found unknown partition level:"+ partitionLevel + " in purge information" );
            
            // The earlier cut-off keeps more data. A purge setting of two months and a baseline of
            // six months return the six-months-ago time, so data covered by the baseline survives.
            if ((baselineSaveUntil != null) && (baselineSaveUntil.before(purgeSaveUntil)))
            {              
                return baselineSaveUntil;               
            }
            else
            {
                return purgeSaveUntil;
            }
        }
        finally
        {
            if (pstmt != null)
                pstmt.close();
        }
    }

    
    /**
     * handle all logical for puriging tables.
     */
    public void purgeHandler() throws PurgeException, ConnectionPoolException,Exception
    {

        // The pool type is read again for each comparison. Pool types other than oracle, mssql and
        // hsql do nothing.
        if(m_cm.getPoolType("pw").equals("oracle"))
        {
            if(m_cm.isUsingPartitions("pw", null))
                purgePartitionedTables();
            else
                purgeNonPartitionedTables();
        }
        else if(m_cm.getPoolType("pw").equals("mssql") || m_cm.getPoolType("pw").equals("hsql"))
        	purgeTablesForSQLServer();
    }
    
    
    /**
     * Handles purge process for SQL Server. For every statistics and summary
     * table computes the save-until time and purges the older data, either by
     * the purge stored procedure (partitions) or by a plain delete.
     */
    public void purgeTablesForSQLServer() throws Exception
    {
        
        // Job row for the whole run, separate from the per-table jh, so the run's outcome is
        // recorded even when no table is processed.
        JobHistory dummyJh = null;
        
        logger.fine("Starting Purge process....");
        
        String tableName ="";
        CallableStatement callStmt=null;
		Statement stmt = null;
        
		Statement getLock = null;
                
        try
        {   
            // With autocommit off, each table's purge and its job updates form one transaction,
            // ended by the commit at the bottom of the loop.
            m_con.setAutoCommit(false);
            Document doc = SchedulerInstancesManager.getInstances("PW", "PW", m_alarmId);
            dummyJh = m_jobGroup.getNewJobHistory (0, "PURGE HANDLER");
            
            
            DdmlFilesReader dfr = null;
            dfr = DdmlFilesReader.getInstance("pw");
            
            // Every statistics and summary table is purged under instance 0, so getTimeToKeep uses
            // the technology-level lookup.
            HashMap<String, Table> statisticsAndSummaryTables = dfr.getStatAndSummaryTables();
            Collection<Table> c = statisticsAndSummaryTables.values();
            Iterator<Table> statTablesIterator = c.iterator();
                      
            int instance = 0;
            
            // One interval check covers the whole run. With interval 3, m_totalRuns 5 gives
            // (5+1)%3 == 0 and the purge runs, while 6 gives 7%3 == 1 and the run is skipped. An
            // interval of -1 always skips.
            int instanceInterval = SchedulerInstancesManager.getInstanceIntervalForSQLServer(doc, instance);
            if (instanceInterval == -1 || ((m_totalRuns + 1) % instanceInterval != 0 ))
            {
                logger.log(Level.CONFIG, "-1", "Skipping purge because it is " +
                "either disabled or not scheduled for now.", null);
                dummyJh.finishJob();
                return; 
            }
            
            if(m_cm.isUsingPartitions("pw", null))
            {
            	// Prepared once and re-bound for each table.
            	callStmt = m_con.prepareCall("{call sts_purge_tables(?,?,?,?,?,?,?,?)}");
            	getLock = m_con.createStatement();
            	
             	 while(statTablesIterator.hasNext())
                 {
             		 // Every value of the map is cast to StatisticsTable.
             		 StatisticsTable statTable = (StatisticsTable)statTablesIterator.next();
             		 tableName = statTable.getName();
                             		  
                 	errorInformationProps.put ("Table name is : " , tableName);
                 	jh = m_jobGroup.getNewJobHistory (instance, tableName);
                 	
                 	Timestamp saveUntil = getUntilTime(m_con, instance, statTable);
                     
                     errorInformationProps.put ("Save data until the date : " , saveUntil);
                     
                     // take an exclusive table lock before purging
                     getLock.execute("SELECT TOP 1 * FROM " + tableName + " WITH(TABLOCKX) WHERE 1=2 ");
                     
                     
                     // Only parameter 8 carries the computed save-until time; the other arguments
                     // are constants apart from the file group name taken from StsPurge. The
                     // TABLOCKX lock taken just above lasts until the commit below, because
                     // autocommit is off.
                     callStmt.setString(1,tableName);                     
                     callStmt.setInt(2,-1);
                     callStmt.setString(3, "true");
                     callStmt.setString(4, StsPurge.getFileGroupName());
                     callStmt.setTimestamp(5, null);
                     callStmt.setTimestamp(6, null);
                     callStmt.setInt(7, -1);
                     callStmt.setTimestamp(8, saveUntil);

                     callStmt.execute();
                     
                      // if was not set to success
                     if (jh.getJobStatus() != 1)
                         jh.finishJob();
                      
                      // Committing each table ends its lock. A later failure rolls back only the
                      // table in progress, and tables committed earlier stay purged.
                      m_con.commit();
                 }
            	
            }
           
            else
            {
            	 // Without partitions, old rows are removed by a single delete statement for each
            	 // table.
            	 stmt = m_con.createStatement();
            	 
            	 while(statTablesIterator.hasNext())
                 {
            		 StatisticsTable statTable = (StatisticsTable)statTablesIterator.next();
            		 
            		 tableName = statTable.getName();
                	 errorInformationProps.put ("Table name is : " , tableName);
                	 jh = m_jobGroup.getNewJobHistory (instance, tableName);
                 	
                 	Timestamp saveUntil = getUntilTime(m_con, instance, statTable);
                 	
                    errorInformationProps.put ("Save data until the date : " , saveUntil);
                    
                    // Rows strictly older than saveUntil are deleted, with the column name built
                    // from the table's shortcut. The timestamp is embedded as text in
                    // Timestamp.toString form, and there is no instance filter.
                    stmt.execute("delete from "+tableName+" where " + statTable.getShortcut() + "_TIMESTAMP < '" + saveUntil +"'");
                     
                    // The job is closed here unless its status is already 1, the value the code
                    // treats as success.
                    if (jh.getJobStatus() != 1)
                        jh.finishJob();
                    m_con.commit();
                 }
            	 
            	 
            }
                      
           
            // Reached only when every table was processed without an exception.
            dummyJh.finishJob();
         }  
        
        
         catch (Exception e)
         {
             // Any exception ends the loop. The current table's job and the run's job are marked
             // failed, and the open transaction for that table is rolled back.
             logger.log(Level.SEVERE, "2000323", null, new Object[] { tableName, new Integer (0) }, e);
             if (jh != null)
                 jh.updateJobFailed (e.getMessage());
             if (dummyJh !=null)
                 dummyJh.updateJobFailed (e.getMessage());
                   
             m_con.rollback();
         }
         finally
         {
        	 // Statements are closed and autocommit is restored whether the run succeeded, failed
        	 // or was skipped. Errors from these calls propagate to the caller.
        	 if(callStmt!=null)
        		 callStmt.close();
        	 if(stmt!=null)
        		 stmt.close();
        	 if(getLock!=null)
        		 getLock.close();
        	 
             m_con.setAutoCommit(true);
         }
    }
    
    /**
     * Handles purge process for oracle. Gets from the database the table names and mapping
     * instances, computes the save-until time and purges the partitions
     * ending before it.
     */
    public void purgePartitionedTables()
    {
        
        // Declared outside the try block so the outer catch can log the table and instance that
        // failed.
        Timestamp pStartDate = null;
        String tableName = null;
        int instance = 0;
        int partitionsDropped = 0;
        Statement stmtTables = null;
        ResultSet rsetTables = null;
        PreparedStatement pstmtNames = null;
        ResultSet rsetPartitions = null;
        JobHistory dummyJh = null;
        StatisticsTable statTable = null;
        
        try
        {
            
            logger.fine("Starting Purge process....");
            
            // Autocommit stays off until the finally block, so each table's partition purges are
            // committed together at the end of its loop pass.
            m_con.setAutoCommit(false);
            stmtTables = m_con.createStatement();
            rsetTables = stmtTables.executeQuery(GET_TABLES);
            // The same query as GET_PARTITIONS, prepared once here and re-bound for each table by
            // PurgeUtilities.getPartitionList.
            pstmtNames = m_con.prepareStatement("SELECT PWPR_PARTITION_NAME, PWPR_END_TIMESTAMP, PWPR_PWII_ID, PWPR_START_TIMESTAMP FROM PS_PWPR_PARTITION_RANGE WHERE PWPR_END_TIMESTAMP <= ? AND PWPR_END_TIMESTAMP > ?  AND PWPR_PWII_ID = ?  AND PWPR_TABLE_NAME =? ORDER BY PWPR_END_TIMESTAMP");
            Document doc = SchedulerInstancesManager.getInstances("PW", "PW", m_alarmId);
            dummyJh = m_jobGroup.getNewJobHistory (0, "PURGE HANDLER");
            while(rsetTables.next())
            {
                // The count is reset for each table, so a job's rows-processed value counts only
                // that table's partitions.
                partitionsDropped = 0;
                instance = rsetTables.getInt(1);
                // The interval is checked per instance, so in a single run one instance's tables
                // can be purged while another's are skipped.
                int instanceInterval = SchedulerInstancesManager.getInstanceInterval(doc, instance);
                if(instanceInterval == -1 || ((m_totalRuns + 1) % instanceInterval != 0 ) )
                {
                    logger.log(Level.FINE, "-1", "Skipping purge of instance id: " + instance + " because it is " +
                    "either disabled or not scheduled for now.  instance interval: " + instanceInterval
                    + ",totalRuns: " + m_totalRuns, null);
                    continue;
                }
                
                errorInformationProps.put ("Instance is : " , new Integer (instance));
                tableName = rsetTables.getString(2);
                // Tables listed in the partition range table but unknown to the definitions reader
                // are logged at CONFIG and skipped.
                Table tab = m_ddmlReader.getTable(tableName, false);
                if (tab == null)
                {
                    logger.log(Level.CONFIG, "2000325", new String[] { tableName });
                    continue;
                }
                logger.fine("purge table " + tableName + " instance " + instance);
                statTable = (StatisticsTable)tab;
                
                errorInformationProps.put ("Table name is : " , tableName);
                jh = m_jobGroup.getNewJobHistory (instance, tableName);
                
                // The cut-off is computed per instance and table, so each instance can have its
                // own retention.
                Timestamp saveUntil = getUntilTime(m_con, instance, statTable);
                
                errorInformationProps.put ("Save data until the date : " , saveUntil);
                
                // Partitions for this table and instance chosen against saveUntil, read forward
                // only.
                rsetPartitions = 
                PurgeUtilities.getPartitionList(pstmtNames, tableName, instance, saveUntil);
                
                // The partition handler is chosen from the table definition and the pool type.
                PartitionHandler pHandler = PartitionHandler.handlerFactory(tab, m_cm.getPoolType("pw"));
                // rsetPartitions.next() is operating on a forward-only result set!
                while(rsetPartitions.next()) 
                {
                    // A failing partition marks the job failed but does not stop the loop;
                    // partitionsDropped counts only partitions that succeeded.
                    try
                    {
                        // Each partition is identified to the handler by its start timestamp
                        // rather than its name.
                        pStartDate = rsetPartitions.getTimestamp("PWPR_START_TIMESTAMP");
                    
                        pHandler.purgePartition(instance, m_con, pStartDate, false);
                        partitionsDropped ++;
                        jh.setRowsProcessed(partitionsDropped);
                    }
                    catch (Exception e)
                    {
                        logger.log(Level.SEVERE, "2000323", null, new Object[] 
                        {
                            tableName, new Integer(instance) }, e);
                        if (jh != null)
                            jh.updateJobFailed (e.getMessage());
                    }
                }
                
                logErrorProperties(Level.FINER);
                // close the statement
                rsetPartitions.close();
                
                // if was not set to success
                if (jh.getJobStatus() != 1)
                    jh.finishJob();
                // Committed per table, so a later outer failure does not undo tables already done.
                m_con.commit();
                
            }
            dummyJh.finishJob();
            rsetTables.close();
            stmtTables.close();
            pstmtNames.close();
            logger.log(Level.FINE, "-1", "The process purge ended succesfully", null);
        }
        catch (Exception e)
        {
            // An exception outside the per-partition block abandons the remaining tables.
            // Resources are closed, both jobs are marked failed, and the transaction is committed
            // rather than rolled back, keeping the failure statuses and any work done.
            logger.log(Level.SEVERE, "2000323", null, new Object[] { tableName, new Integer(instance) }, e);
            try
            {
                if(rsetPartitions != null)
                    rsetPartitions.close();
                if(pstmtNames != null)
                    pstmtNames.close();
                if(stmtTables != null)
                    stmtTables.close();
                if (jh != null)
                    jh.updateJobFailed (e.getMessage());
                if (dummyJh !=null)
                    dummyJh.updateJobFailed (e.getMessage());
                m_con.commit();
            }
            catch (Exception sqle1)
            {
                logger.log(Level.SEVERE, "2000309", null, null, sqle1);
            }

            logErrorProperties(Level.CONFIG);
        }
        finally
        {
            try
            {
                // Runs on every exit, so the connection returns to autocommit even after a
                // failure.
                m_con.setAutoCommit(true);
            }
            catch (SQLException sqle2)
            {
                logger.log(Level.SEVERE, "2000309", null, null, sqle2);
            }
        }
    }

    /**
     * Handles purge for tables that are not defined as partitions.
     */
    public void purgeNonPartitionedTables()
    {
        String tableName = null;
        int instance = 0;
        Statement stmtTables = null;
        ResultSet rsetTables = null;
        TimeRangeTableManager trtm = null;
        
        JobHistory dummyJh = null;
        StatisticsTable statTable = null;
        
        String whereClause = null;
        
        try
        {
            
            logger.fine("Starting Purge process....");
            
            // Autocommit stays off so each table's deletes and start-time update are committed
            // together further down.
            m_con.setAutoCommit(false);
            stmtTables = m_con.createStatement();
            
            rsetTables = stmtTables.executeQuery(GET_TABLES_TO_PURGE);
            Document doc = SchedulerInstancesManager.getInstances("PW", "PW", m_alarmId);
            
            dummyJh = m_jobGroup.getNewJobHistory (0, "PURGE HANDLER");
            
            // rsetTables.next() is operating on a forward-only result set!
            while(rsetTables.next())
            {
                // A table can have more than one row here when its start timestamps differ, so it
                // may be visited again for the same instance.
                instance = rsetTables.getInt(1);
                int instanceInterval = SchedulerInstancesManager.getInstanceInterval(doc, instance);
                
                // if  (instance interval == -1 ) or (totalRuns percentage instanceInterval != 0) 
                    // skip this instance
                if(instanceInterval != -1 && ((m_totalRuns + 1) % instanceInterval == 0 ))
                {
                    // Reached only when the instance interval is enabled and divides m_totalRuns +
                    // 1.
                    tableName = rsetTables.getString(2);
                    statTable = (StatisticsTable) m_ddmlReader.getTable(tableName, true);
                    Timestamp dataStartTime;
                    // The start timestamp recorded for this table and instance, read from column 3
                    // of the range query.
                    dataStartTime = rsetTables.getTimestamp(3);
                    
                    Timestamp saveUntil = getUntilTime(m_con, instance, statTable);
                    // Skips a table with no recorded start, or whose oldest data is newer than the
                    // cut-off. For example, data starting 10 days ago with a cut-off 30 days ago
                    // cannot match, so no job row is created. Equal times are not skipped.
                    if ((dataStartTime == null) || (dataStartTime.after(saveUntil)))
                        continue;
                    
                    errorInformationProps.put("Table name is : ", tableName);
                    errorInformationProps.put("Save data until the date : ", saveUntil);
                    errorInformationProps.put("Instance is : ", new Integer(instance));
                    jh = m_jobGroup.getNewJobHistory(instance, tableName);
                    
                    // Created per table and released by clearStatement after the table is handled.
                    trtm = new TimeRangeTableManager(m_con, instance, tableName, statTable.getSummaryLevel());
                    
                    try
                    {
                        int rows = 0;
                        
                        // Characters 3 to 6 of the table name become the column prefix; for
                        // example a name "PS_ABCD_X" gives "ABCD". A shorter name throws inside
                        // this try block and fails only this table.
                        String tablePrefix = tableName.substring(3, 7);
                        
                        // Environment table: delete the old rows by
                        // timestamp criteria only.
                        if (statTable instanceof EnvironmentTable)
                        {
                            // Environment tables are filtered by time only, so rows of all
                            // instances older than the cut-off are deleted.
                            whereClause = tablePrefix + "_TIMESTAMP < ? ";
                        }
                        // Summary table with Environment as its parent is handled similarly.
                        else if (statTable instanceof SummaryTable)
                        {
                            // A summary table built on an environment table is filtered by time
                            // only, just like its parent.
                            Table t = ((SummaryTable) statTable).getParentTable();
                            if (t instanceof EnvironmentTable)
                            {
                                whereClause = tablePrefix + "_TIMESTAMP < ? ";
                            }
                            // otherwise by default, always has two filters.
                            else
                            {
                                // The instance id is written into the clause as a literal, while
                                // the cut-off stays a bind parameter that DeleteChunk supplies as
                                // saveUntil.
                                whereClause =
                                    tablePrefix + "_PWII_INSTANCE_ID=" + instance + " AND " + tablePrefix + "_TIMESTAMP < ? ";
                            }
                        }
                        // For the rest of non-partitioned tables, always has two filters.
                        else
                        {
                            whereClause =
                                tablePrefix + "_PWII_INSTANCE_ID=" + instance + " AND " + tablePrefix + "_TIMESTAMP < ? ";
                        }
                        
                        // Deletes in chunks of 10000 rows and returns the total removed. The pool
                        // type and the instance-id column name are passed so DeleteChunk can build
                        // its statements.
                        rows =
                            DeleteChunk.deleteInChunksByTimestamp(
                                m_con,
                                m_cm.getPoolType("pw"),
                                tableName,
                                whereClause,
                                tablePrefix + "_PWII_INSTANCE_ID",
                                10000,
                                saveUntil);
                        jh.setRowsProcessed(rows);
                        
                        // update the min value in pwtr table
                        trtm.updateMinStartTime(tablePrefix);
                        
                        // Unlike the other paths, this job is always finished here without
                        // checking its status.
                        jh.finishJob();
                        errorInformationProps.put("rows:", new Integer(rows));
                    }
                    catch (Exception e)
                    {
                        // A failure in one table marks only that table's job failed, with the
                        // table and instance in the message, and the loop continues with the next
                        // row.
                        if (jh != null)
                            jh.updateJobFailed("Purge for table:"+tableName + "," + instance+" failed: "+e.getMessage());
                        logger.log(Level.SEVERE, "2000323", null, new Object[] { tableName, new Integer(instance) }, e);
                    }

                    logErrorProperties(Level.FINER);
                    trtm.clearStatement();
                    // Runs whether the table succeeded or failed, making durable whatever the
                    // table's work left in the open transaction.
                    m_con.commit();
                }
                else
                {
                    logger.log(Level.FINE, "-1","Skipping purge of instance id: " + instance +
                                                " because it is either disabled or not scheduled for now.  " +
                                                "instance interval: " + instanceInterval + ",totalRuns: " + m_totalRuns, null);
                }
            }
            dummyJh.finishJob();
            rsetTables.close();
            stmtTables.close();
            logger.log(Level.FINE, "-1", "The process purge ended succesfully", null);
        }
        catch (Exception e)
        {
            // Errors outside the per-table block end the run; the run's job is marked failed and
            // the connection is committed.
            logger.log(Level.SEVERE, "2000323", null, new Object[] { tableName, new Integer(instance) }, e);
            try
            {
                if(stmtTables != null)
                    stmtTables.close();
                if (dummyJh != null)
                    dummyJh.updateJobFailed (e.getMessage());
                m_con.commit();
            }
            catch (Exception sqle1)
            {
                logger.log(Level.SEVERE, "2000309", null, null, sqle1);
            }

            logErrorProperties(Level.CONFIG);
        }
        finally
        {
            try
            {
                // Runs on every exit, so the connection returns to autocommit even after a
                // failure.
                m_con.setAutoCommit(true);
            }
            catch (SQLException sqle2)
            {
                logger.log(Level.SEVERE, "2000309", null, null, sqle2);
            }
        }
    }
    
    /**
     * return the proper time to keep data
     * @throws PssInternalException
     */
    protected static int getTimeToKeep(int instance, int summaryLevel, String technology) throws PssInternalException
    {
        Document response = null;
        // The value 999 serves as the "not found" result. It is returned when no query yields a
        // row, and it decides whether the customer lookup runs.
        int timeToKeep = 999;
        // A non-zero instance first tries a lookup by instance id and then by customer id;
        // instance 0 uses the technology lookup.
        if (instance != 0)
        {
            // get time to keep using focal
            HashMap<String, String> parameters = new HashMap<String, String>();
            String replaceStr = new String();

            // #1 . if found by inci_ID + summary level - do it also
            replaceStr = " AND INCE_ID = " + instance + " AND PWPI_SUMMARY_LEVEL= '" + summaryLevel + "' ";
            // The condition text replaces the ~conditions~ placeholder in the predefined query,
            // with the summary level quoted as a string.
            parameters.put("~conditions~", replaceStr);
            QueriesBuilder qb1 = new QueriesBuilder("pw", true);
            qb1.addPreDefinedRequest("222", "select_purge_parameters", null, null, "ps_pw_predefined_queries.xml", null, parameters, null);
            // send the request to focal and get the response
            response = qb1.runRequestInFocal();
            // The answer is validated with this message before its rows are read.
            XmlAnswer.checkNoErrorAllLevels(response.getRootElement(), "Cannot get parameters for purge process");
            Element rowset = response.getRootElement().getChild("rowset");
            List<Element> rows = XmlUtility.getChildren(rowset, "row");
            ListIterator<Element> iter = rows.listIterator();
            // If several rows come back, the last PARAM_VALUE wins. A non-numeric value makes
            // parseInt throw, which reaches the caller.
            while (iter.hasNext())
            {
                Element currRow = iter.next();
                timeToKeep = Integer.parseInt(currRow.getChildText("PARAM_VALUE"));
            }

            //#2 . if found by customer_id + summary level - do it also
            if (timeToKeep == 999)
            {
                // Fallback: the same instance number is matched against the customer id column in
                // a second predefined query.
                parameters = new HashMap<String, String>();
                replaceStr = new String();

                replaceStr = " AND PWCE_ID = " + instance + " AND PWPI_SUMMARY_LEVEL= '" + summaryLevel + "' ";
                parameters.put("~conditions~", replaceStr);
                qb1 = new QueriesBuilder("pw", true);
                qb1.addPreDefinedRequest("222", "select_purge_parameters_for_customer_instances", null, null,
                        "ps_pw_predefined_queries.xml", null, parameters, null);
                // send the request to focal and get the response
                response = qb1.runRequestInFocal();
                XmlAnswer.checkNoErrorAllLevels(response.getRootElement(), "Cannot get parameters for purge process");
                rowset = response.getRootElement().getChild("rowset");
                rows = XmlUtility.getChildren(rowset, "row");
                ListIterator<Element> iter1 = rows.listIterator();
                while (iter1.hasNext())
                {
                    Element currRow = iter1.next();
                    timeToKeep = Integer.parseInt(currRow.getChildText("PARAM_VALUE"));
                }

            }
        }
        else
        {
            // 3. retrieve by technology and summary level
            java.util.List<BindVariable> vars = new java.util.ArrayList<BindVariable>();
            // Positional bind variables: position 1 is the technology as a string and position 2
            // is the summary level sent as integer text.
            vars.add(new BindVariable(1, technology, "string"));
            vars.add(new BindVariable(2, Integer.toString(summaryLevel), "INTEGER"));
            QueriesBuilder qb1 = new QueriesBuilder("pw", true);
            qb1.addPreDefinedRequest(
                "222",
                "select_purge_tech_parameters_no_instance",
                null,
                null,
                "ps_pw_predefined_queries.xml",
                null,
                null,
                vars);

            // send the request to focal and get the response
            response = qb1.runRequestInFocal();
            XmlAnswer.checkNoErrorAllLevels(response.getRootElement(), "Cannot get parameters for purge process");
            Element rowset = response.getRootElement().getChild("rowset");
            java.util.List<Element> rows = XmlUtility.getChildren(rowset, "row");
            ListIterator<Element> iter = rows.listIterator();
            // As above, the last row's PARAM_VALUE wins; with no rows the default 999 is kept.
            while (iter.hasNext())
            {
                Element currRow = iter.next();
                timeToKeep = Integer.parseInt(currRow.getChildText("PARAM_VALUE"));
            }
            logger.fine("get time to keep by technology " + technology + " level " + summaryLevel + " is " + timeToKeep);

        }
        // Callers treat the result as a count of days, weeks or months, depending on the table's
        // partition level.
        return timeToKeep;
    }
}
