/*
 * Runs SQL Server maintenance for the pw database as the SQL Server branch of MaintainDB: purging
 * old partitions, defragmenting indexes and refreshing optimizer statistics. maintainIndexes walks
 * every DDML table on its own pool connection. For each table, maintainPartition runs a
 * fragmentation query and then, per returned index, either rebuilds it (WEEKLY) or reorganizes it
 * (DAILY). Statistics go through computeStatisticsForPartition on the inherited m_con, for the
 * daily table list or, in analayzeTables, only when the database's automatic statistics updates
 * are off. When addJob() allows, each step records progress in the shared m_jh job-history field;
 * most per-index and per-table failures are logged and absorbed.
 */
package com.sydalia.pw.maintain;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.InternalTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.partition.NonStatTablePartitionHandler;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * SQL Server implementation of MaintainDB.
 */
public class SqlServerMaintain extends MaintainDB
{
    /** Partition utility */
    private PartitionUtilitySQLServer m_parti2005;  

    /**
     * Parameterised insert of a table name and a partition name into the defrag control table;
     * both values are bound by position.
     */
    protected final String INSERT_PWDC =
            "INSERT into PS_PWDC_DEFRAG_CONTROL (PWDC_TABLE_NAME, PWDC_PARTITION_NAME) values (?,?)";

    /**
     * A sample percentage equal to this value makes computeStatisticsForPartition use "with
     * fullscan" instead of "with sample N percent".
     */
    private static final int FULL_STATISTICS = 100;
    /**
     * Sample percentage used by every statistics call in this class, giving "with sample 15
     * percent".
     */
    private static final int PARTIAL_STATISTICS = 15;

    /**
     * Naming suffixes that CHECK_NEXT_USE_QUERY matches with LIKE '%suffix', so only partition
     * functions and schemes following this naming are examined.
     */
    private static final String PF_NAME_SUFFIX              = "RangePF";
    private static final String PS_NAME_SUFFIX              = "RangePScheme";

    /** MSSqlServer SID registry key */
    public static final String SID =
            "registry/products/pw/focalpoint/database/sid";

    /**
     * Finds partition schemes named *RangePScheme whose function is named *RangePF, joined on
     * function_id. It keeps a scheme only when the function's fanout is at least the highest
     * destination id mapped to the scheme, that is, when the scheme has no destinations beyond the
     * function's partitions.
     */
    private static final String CHECK_NEXT_USE_QUERY =
            "select ps.name from  sys.partition_functions pf, sys.partition_schemes ps where pf.name like '%" + PF_NAME_SUFFIX + "' and ps.name like '%" + PS_NAME_SUFFIX + "' and pf.function_id = ps.function_id and fanout >= (select max(ds.destination_id) from sys.destination_data_spaces ds where ps.data_space_id = ds.partition_scheme_id)";

    /**
     * Returns the boundary values of the named partition function that are older than the given
     * number of days before now, converted to datetime. For example, binding 30 returns the
     * boundaries earlier than getdate() minus 30 days.
     */
    private static final String GET_PARTITIONS_TO_DELETE =  "SELECT convert (datetime,PRV.value) AS PARTITION_VALUE" +
                                                            " FROM sys.partition_functions as PF," +
                                                            "sys.partition_range_values as PRV " +
                                                            "WHERE PF.function_id = PRV.function_id AND PF.name=? AND PRV.value < DATEADD(DAY,-?,getdate())";

    /**
     * Weekly query with three parameters: object name, object name again, and a minimum
     * fragmentation. It groups the per-partition rows by index and reports the highest
     * fragmentation, with a fixed partition number of 1. Heaps (index_id 0) and indexes of 50
     * pages or fewer are excluded. coalesce turns an unknown name into -1, so a NULL object id is
     * never passed to dm_db_index_physical_stats, which would read NULL as all objects.
     */
    private static final String GET_INDEXES_TO_REBUILD =    "select max(avg_fragmentation_in_percent) as LogicalFragmentation, " +
                                                            "t2.index_id as IndexId,  " +
                                                            "t2.name as IndexName, " +
                                                            "1 as PartitionNumber " +
                                                            "from sys.dm_db_index_physical_stats(db_id()," +
                                                            "coalesce(object_id(?),-1), null, null, null) t1, " +
                                                            "sys.indexes t2 " +
                                                            "where t1.object_id = t2.object_id " +
                                                            "and  t1.index_id = t2.index_id " +
                                                            "and t1.object_id = object_id(?)  " +
                                                            "and t2.index_id > 0 and page_count > 50 " +
                                                            "and avg_fragmentation_in_percent >= ? " +
                                                            " group by t2.index_id, t2.name";

    /**
     * Daily query returning one row per partition of each index. It uses a fixed 10 percent floor
     * instead of the threshold; the third parameter only gates the query, so a threshold of 0 or
     * less returns no rows. maintainPartition applies the threshold afterwards, so the effective
     * cutoff is the larger of 10 and the threshold.
     */
    private static final String GET_INDEXES_TO_REORGANIZE = "select avg_fragmentation_in_percent as LogicalFragmentation, " +
                                                                "t2.index_id as IndexId,  " +
                                                                "t2.name as IndexName, " +
                                                                "partition_number as PartitionNumber " +
                                                                "from sys.dm_db_index_physical_stats" +
                                                                "(db_id()," +
                                                                "coalesce(object_id(?),-1), " +
                                                                "null, null, null) t1, " +
                                                                "sys.indexes t2 " +
                                                                "where t1.object_id = t2.object_id " +
                                                                "and  t1.index_id = t2.index_id " +
                                                                "and t1.object_id = object_id(?)  " +
                                                                "and t2.index_id > 0 and page_count > 50 " +
                                                                "and avg_fragmentation_in_percent >= 10 " +
                                                                " and ? > 0";

    /**
     * Partition function of the job history table, bound as the first parameter of
     * GET_PARTITIONS_TO_DELETE.
     */
    private static final String JOB_HISTORY_PARTITION_FUNCTION_NAME     = "PW_PWJH_JOB_HISTORY_PARTITION_FUNC";
   
    /**
     * handle internal partitioned tables.
     * @param timeToKeepData how long to keep data.
     * @throws PssInternalException exception
     */
    @Override
    public void deletePerformanceTablesPartitionedData(String timeToKeepData) throws PssInternalException
    {
        // Purges internal partitioned tables through the internal_purge_tables stored procedure.
        // It passes the retention value as a string and the filegroup that the procedure is given
        // for the internal tables.
        CallableStatement pstmt = null;
        String userFilegroup = null;
        // The filegroup comes from the DDML registry setting; when none is configured, the
        // database's PRIMARY filegroup is used instead.
        userFilegroup = DdmlFilesReader.getFileGroupName("registry/products/pw/ddml/filegroups/internal-fg-name");
        if(userFilegroup == null)
        {
            userFilegroup = "PRIMARY";
        }
        
        try
        {
            pstmt = m_con.prepareCall("{call internal_purge_tables(?,?)}");
            pstmt.setString(1, timeToKeepData);
            pstmt.setString(2, userFilegroup);
            pstmt.execute();
        }
        catch (SQLException sqle)
        {
            // A SQL failure is logged and then rethrown wrapped in InfraException, so callers see
            // the purge as failed.
            m_logger.log(Level.WARNING,"2050357",null,new Object[]{"Faild to drop partitions from internal tables"},sqle);
            throw new InfraException(sqle, sqle.getMessage());
        }
        finally
        {
            // The callable statement is closed whether or not the call succeeded; a close error is
            // ignored so it cannot hide the original exception.
            if (pstmt != null)
            {
                try
                {
                    pstmt.close();
                }
                catch(SQLException e)
                {
                    //do nothing
                }
            }
        }
    }
    
    /** 
     * Constructor.
     * @param con is the connection to db.
     * @param jobGroup is the group of job to insert.
     */
    public SqlServerMaintain(Connection con, JobGroup jobGroup)
	{
        // The superclass stores con as m_con. The cast below requires that connection to be a
        // ConnectionTimestamp, otherwise construction throws ClassCastException.
        super(con, jobGroup);
        // m_parti2005 is created only when the pool version and type support composite
        // partitioning; otherwise it stays null, and validateNextUseFG, which dereferences it,
        // needs this case to have applied.
        if (PartitionUtilitySQLServer.isCompositePartition(((ConnectionTimestamp)m_con).getPoolVersion(), ((ConnectionTimestamp)m_con).getPoolType()))
		{
            m_parti2005 = new PartitionUtilitySQLServer(con);
        }
    }

    /**
     * delete job history partitions from specific number of days in the past.
     * @param timeToKeepData how long job history to keep.
     * @throws PssInternalException
     */
    @Override
    public void deleteJobHistoryPartitionedData(String timeToKeepData) throws PssInternalException
    {
        // On pools without composite partitioning the method does nothing.
        if (PartitionUtilitySQLServer.isCompositePartition(((ConnectionTimestamp)m_con).getPoolVersion(), ((ConnectionTimestamp)m_con).getPoolType()))
        {
            PreparedStatement pstmt = null;
            ResultSet rset = null;
            Timestamp partitionDate = null;
            // Boundary dates are collected first and the statement is closed before any partition
            // is dropped, so the drops run on m_con with no open result set.
            ArrayList<Timestamp> partitionDates = new ArrayList<Timestamp>();
            try
            {
                // get partition function partitions to drop
                pstmt = m_con.prepareStatement(GET_PARTITIONS_TO_DELETE);
                pstmt.setString(1,JOB_HISTORY_PARTITION_FUNCTION_NAME);
                // timeToKeepData must be a decimal day count; a non-numeric value makes
                // Integer.parseInt throw NumberFormatException, which this method does not catch.
                pstmt.setInt(2,Integer.parseInt(timeToKeepData));
                rset = pstmt.executeQuery();
                while (rset.next())
                {
                    partitionDate = rset.getTimestamp(1);
                    partitionDates.add(partitionDate);
                }
                // Closing here and again in the finally block is harmless, since closing a JDBC
                // statement or result set that is already closed has no effect.
                pstmt.close();
                rset.close();   
                
                // drop partitions
                for (Timestamp date : partitionDates)
                {
                    // Each date is passed to NonStatTablePartitionHandler.dropPartition for the
                    // job history table, in the order the query returned them.
                    NonStatTablePartitionHandler.dropPartition("PW_PWJH_JOB_HISTORY", date, m_con);
                }
            }
            catch (SQLException sqle)
            {
                // partitionDate holds the last boundary read from the result set, or null if the
                // failure happened before any row was read.
                m_logger.log(Level.WARNING,"2050357",null,new Object[]{"PW_PWJH_JOB_HISTORY",partitionDate},sqle);
                throw new InfraException(sqle, sqle.getMessage());
            }
            finally
            {
                if (rset != null)
                {
                    try
                    {
                        rset.close();
                    }
                    catch(SQLException e)
                    {
                        //do nothing
                    }
                }
                if (pstmt != null)
                {
                    try
                    {
                        pstmt.close();
                    }
                    catch(SQLException e)
                    {
                        //do nothing
                    }
                }
            }
        }
    }

    /**
     * rebuild or reorganize the indexes of all tables according to mode and threshold.
     * @throws PssInternalException
     */
	@Override
	public void maintainIndexes(int threshold, String mode)	throws PssInternalException
    {
        // A job-history entry covers the whole run. Any failure to create it is ignored, and jh
        // then stays null so no finishJob is attempted.
        JobHistory jh = null;
        if (addJob())
        {
            try
            {
                jh = m_jobGroup.getNewJobHistory(0, "", "MAINTAIN INDEXES");
            }
            catch(Exception e)
            {
            }
        }
        // Every table in the pw DDML is visited, and maintainPartition filters by table kind and
        // mode.
        DdmlFilesReader ddml = DdmlFilesReader.getInstance("pw");
        Tables tabs = ddml.getTables();

        Connection maintain_con = null;
        ConnectionManager cm = null;
        PreparedStatement stmt = null;
        try
        {
            // the m_con was passed from outside. use a separate pool connection for maintenance.
            cm = ConnectionManager.getInstance();
            // Index work runs on its own pool connection rather than on m_con, and is returned to
            // the pool in the finally block.
            maintain_con = cm.getConnection("pw");

            //create a 'prepareStatement' to be used per table (much easier).
            if (mode.equals("WEEKLY"))
            {
                // The statement is prepared once and reused for every table; only its parameters
                // change per table. Any mode other than "WEEKLY" uses the reorganize query.
                stmt = maintain_con.prepareStatement(GET_INDEXES_TO_REBUILD);
            }
            else
            {
                stmt = maintain_con.prepareStatement(GET_INDEXES_TO_REORGANIZE);
            }
            //iterate over the tables and  get the indexes to rebuild according to given mode and threshold value.
            for(int i = 0; i < tabs.getTablesNumber(); i++)
            {
                Table tab = tabs.getTable(i);
                try
                {
                    // A failure on one table is logged and the loop moves on to the next table.
                    maintainPartition(stmt, maintain_con, tab, tab.getName(), threshold, mode);
                }
                catch(Exception e)
                {
                    m_logger.log(Level.INFO,"2000503",null,new Object[]{tab.getName()},e);
                    
                    //get new connection if there's need
                    if(maintain_con == null || maintain_con.isClosed())
                    {
                        Connection old_con = maintain_con;
                        maintain_con = cm.getConnection("pw");
                        cm.freeConnection(old_con);
                        try
                        {
                            stmt.close();
                        }
                        catch(SQLException excep){}
                        stmt = maintain_con.prepareStatement(mode.equals("WEEKLY") ? GET_INDEXES_TO_REBUILD : GET_INDEXES_TO_REORGANIZE);
                    }
                    continue;
                }
            }//end for
        }
        catch(Exception e)
        {
            // Errors outside the per-table loop, such as failing to get a connection or prepare
            // the statement, are only logged; the method still finishes the job entry below.
            m_logger.log(Level.INFO,"2000503",null,new Object[]{},e);        
        }
        finally
        {
            // close the connection
            if(cm != null)
            {
                // The connection is returned to the pool before the statement is closed, and
                // cm.release() is called whenever the manager was obtained.
                cm.freeConnection(maintain_con);
            }
            if(cm != null)
            {
                cm.release();
            }
            if(stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch(SQLException excep){}
            }
        }
        // The overall job is marked finished even if some tables failed; failures on individual
        // indexes are recorded in their own job entries.
        if(jh != null)
        {
            try
            {
                jh.finishJob();
            }
            catch(Exception e)
            {
            }
        }
    }

    /**
     * do the maintained on a table.
     * @param stmt prepare statement
     * @param maintain_con connection to database
     * @param table table to run maintained
     * @param tableName table name
     * @param threshold threshold
     * @param mode maintained type
     * @throws Exception exception
     */
    private void maintainPartition(PreparedStatement stmt, Connection maintain_con, Table table, String tableName, int threshold, String mode) throws Exception
    {
        // Runs the prepared fragmentation query for one table and acts on each returned index. It
        // throws on failure so that maintainIndexes can check the connection.
        ResultSet rs = null;
        // dbName is read from the pw pool attributes and passed on to the rebuild and defrag
        // methods.
        String dbName = ConnectionManager.getInstance().getPoolAttribute("pw", "db-name");
        boolean isStatisticsTable = false;
        //get the partition or index fragmentation
        if(table instanceof StatisticsTable)
        {
            // StsTable tables are skipped in DAILY mode and handled only by the weekly rebuild;
            // other statistics tables are flagged so that rebuild and defrag choose their special
            // handling.
            if(table instanceof StsTable && mode.equals("DAILY"))
            {
                return;
            }
            isStatisticsTable = true;
        }
        try
        {
            // Parameter order matches both queries: the table name for object_id twice, then the
            // threshold. In the reorganize query the threshold only has to be greater than zero.
            stmt.setString(1, tableName);
            stmt.setString(2, tableName);
            stmt.setInt(3, threshold);
            rs = stmt.executeQuery();

            while(rs.next())
            {
                String indexName = rs.getString("IndexName");
                double fragmentationLevel = rs.getDouble("LogicalFragmentation");
                int indexId = rs.getInt("IndexId");
                int partitionNumber = rs.getInt("PartitionNumber");
                // Rows with index id 255 or an empty index name are skipped.
                if(indexId == 255 || indexName.equals(""))
                {
                    continue;
                }
                // In WEEKLY mode every returned index is rebuilt, because the rebuild query has
                // already applied the threshold in SQL. In DAILY mode the threshold is checked
                // here. For example, with a threshold of 30, an index at 22 percent passes the SQL
                // floor of 10 but is not reorganized.
                if(mode.equals("WEEKLY"))
                {
                    performRebuild(maintain_con, dbName, tableName, indexName, isStatisticsTable, table);
                }
                else if(mode.equals("DAILY"))  // mode = 'daily'
                {
                    if(fragmentationLevel >= threshold)
                    {
                        // Only statistics tables on composite-partition pools are reorganized
                        // partition by partition, using the partition number from the row; all
                        // other tables are reorganized as a whole index.
                        if(isStatisticsTable
                                && PartitionUtilitySQLServer.isCompositePartition(((ConnectionTimestamp)m_con).getPoolVersion(), ((ConnectionTimestamp)m_con).getPoolType()))
                        {
                            performDefrag(maintain_con, dbName, tableName, indexName, partitionNumber);
                        }
                        else
                        {
                            performDefrag(maintain_con, dbName, tableName, indexName);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Logs and rethrows so the caller's per-table handler runs, including the check for a
            // closed connection.
            m_logger.log(Level.INFO,"2000503",null,new Object[]{tableName},e);
            throw e;
        }
    }

    /**
     * do fragmentation task.
     * @param defrag_con connection to database
     * @param dbName database name
     * @param tableName table name
     * @param indexName index name
     * @throws Exception exception
     */
    private void performDefrag(Connection defrag_con, String dbName, String tableName, String indexName) throws Exception
    {
        // Reorganizes a whole index with ALTER INDEX ... REORGANIZE. Any failure is recorded in
        // m_errorMsg and the job entry, then absorbed, so the caller carries on with the next
        // index.
        Statement stmt = null;
        try
        {
            if(addJob())
            {
                // m_jh is a shared field that is overwritten for each index; it must be set before
                // the statement runs so that both finishJob and updateJobFailed apply to this
                // index's entry.
                m_jh = m_jobGroup.getNewJobHistory(0, indexName, "REORGANIZE INDEX");
            }
//          DEFRAG INDEX
            stmt = defrag_con.createStatement();
            m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REORGANIZE ");
            stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REORGANIZE " );
            if(addJob())
            {
                m_jh.finishJob();
            }
        }
        catch(Exception e)
        {
            m_errorMsg = "Reorganize index " + indexName +" on " + tableName + " failed: " + e.getMessage();
            m_logger.log(Level.SEVERE,"2000500",null,new Object[]{indexName,tableName},e);
            if(addJob())
            {
                m_jh.updateJobFailed(m_errorMsg);
            }
            return;
        }
        finally
        {
            // An exception from closing the statement is not caught and does reach the caller,
            // unlike failures of the ALTER itself.
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }

    /**
     * do fragmentation task on specific partition.
     * @param defrag_con connection to database
     * @param dbName database name
     * @param tableName table name
     * @param indexName index name
     * @param partitionNumber partition number
     * @throws Exception exception
     */
    private void performDefrag(Connection defrag_con, String dbName, String tableName, String indexName, int partitionNumber) throws Exception
    {
        // Same as the whole-index reorganize, but limited to one partition through REORGANIZE
        // PARTITION = n; the partition number is also placed in the job description.
        Statement stmt = null;
        try
        {
            if(addJob())
            {
                m_jh = m_jobGroup.getNewJobHistory(0, indexName, "REORGANIZE INDEX PARTITION " + partitionNumber);
            }
            //DEFRAG INDEX
            stmt = defrag_con.createStatement();
            m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REORGANIZE PARTITION = " +  partitionNumber);
            stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REORGANIZE PARTITION = " + partitionNumber);
            if(addJob())
            {
                m_jh.finishJob();
            }
        }
        catch(Exception e)
        {
            m_errorMsg = "Reorganize index " + indexName + " on " + tableName + " failed: " + e.getMessage();
            m_logger.log(Level.SEVERE,"2000500",null,new Object[]{indexName,tableName},e);
            if(addJob())
            {
                m_jh.updateJobFailed(m_errorMsg);
            }
            return;
        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }

    /**
     * rebuild indexes.
     * @param rebuild_con connection to database
     * @param dbName database name
     * @param tableName table name
     * @param indexName index name
     * @throws Exception exception
     */
    private void performRebuild(Connection rebuild_con, String dbName, String tableName, String indexName, boolean isStatisticsTable, Table table) throws Exception
    {
        // Rebuilds an index online, first trying with options chosen from the table kind and its
        // compression flag. If anything fails, it retries once offline with no extra options.
        Statement stmt = null;
        try
        {
            if(addJob())
            {
                // The job label records FILLFACTOR 70 only for non-statistics tables, matching the
                // rebuild statement used below.
                if(isStatisticsTable)
                {
                    m_jh = m_jobGroup.getNewJobHistory(0, indexName, "REBUILD INDEX");
                }
                else
                {
                    m_jh = m_jobGroup.getNewJobHistory(0, indexName, "REBUILD INDEX FILLFACTOR 70");
                }
            }
            stmt = rebuild_con.createStatement();
             if (!isStatisticsTable)
             {
                 // Page compression is used only when getCompression() returns exactly "true";
                 // null or any other value gives DATA_COMPRESSION = NONE.
                 if (table.getCompression()!=null && table.getCompression().equals("true"))
                 {
                     m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (FILLFACTOR = 70, ONLINE = ON, DATA_COMPRESSION = PAGE)" );
                     stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (FILLFACTOR = 70, ONLINE = ON, DATA_COMPRESSION = PAGE)" );
                 }
                 else
                 {
                     m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (FILLFACTOR = 70, ONLINE = ON, DATA_COMPRESSION = NONE)" );
                     stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (FILLFACTOR = 70, ONLINE = ON, DATA_COMPRESSION = NONE)" );                    
                 }
             }
             else
             {
                 // For statistics tables the same index name is also rebuilt on the companion
                 // table whose name ends in "_STAGING", so that index must exist on both tables.
                 // Fill factor is left at its existing setting.
                 if (table.getCompression()!=null && table.getCompression().equals("true"))
                 {
                     m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = PAGE)" );
                     stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = PAGE)" );
                     m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + "_STAGING" + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = PAGE)" );
                     stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + "_STAGING" + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = PAGE)" );
                 }
                 else
                 {
                     m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = NONE)" );
                     stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = NONE)" );        
                     m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + "_STAGING" + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = NONE)" );
                     stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + "_STAGING" + " " + "REBUILD WITH (ONLINE = ON, DATA_COMPRESSION = NONE)" );        
                 }
             }
            if(addJob())
            {
                m_jh.finishJob();
            }
        }
        catch(Exception e)
        {
        	try
        	{
        		// The fallback runs ALTER INDEX ... REBUILD WITH (ONLINE = OFF) on the main table
        		// only, with no fill factor, compression or staging table. If the staging rebuild
        		// was the step that failed, the main table's index is rebuilt a second time here.
        		m_logger.fine("Rebuild index ONLINE was failed. try to do it OFFLINE.");
        		m_logger.fine("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (ONLINE = OFF)" );
        		// stmt is null only when the failure happened before createStatement, for example
        		// while creating the job entry.
        		if(stmt == null)
            	{
            		stmt = rebuild_con.createStatement();
            	}
        		stmt.execute("ALTER INDEX " + indexName + " ON " + tableName + " " + "REBUILD WITH (ONLINE = OFF)" );
                if(addJob())
                {
                    m_jh.finishJob();
                }
                return;
        	}
        	catch(Exception ex)
        	{
	            // Only the error from the offline attempt is recorded; the error from the online
	            // attempt is not kept.
	            m_errorMsg = "rebuild index " + tableName + " " + indexName + " failed: " + ex.getMessage();
	            m_logger.log(Level.SEVERE,"2000501",null,new Object[]{indexName,tableName},ex);
	            if(addJob())
	            {
	                m_jh.updateJobFailed(m_errorMsg);
	            }
	            return;
        	}
        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }


    /**
     * compute statistics on a table.
     * @param table table
     * @throws PssInternalException exception
     */
	@Override
	public void computeStatisticsForTable(Table table, String userName)
    		throws PssInternalException
    {
		// Every table is sampled at PARTIAL_STATISTICS percent; userName is not used.
		computeStatisticsForPartition(table,table.getName(), PARTIAL_STATISTICS);
    }

    /**
     * compute statistics for partition.
     * @param table the table
     * @param partitionName the partition name
     * @param pct the percentage
     * @throws PssInternalException
     */
    private void computeStatisticsForPartition(Table table, String partitionName, int pct) throws PssInternalException
	{
        // Runs UPDATE STATISTICS on m_con for the given name. For example, pct 15 on table T gives
        // "update statistics T with sample 15 percent", and pct 100 gives "with fullscan".
        Statement stmt = null;
        String statisticOption = null;
        if(addJob())
    	{
    		// The job entry is created outside the try block, so a failure there propagates before
    		// any statement is run.
    		m_jh = m_jobGroup.getNewJobHistory(0, table.getName(), "COMPUTE STATISTICS");
    	}
        try
        {
            if (pct == FULL_STATISTICS)
            {
                statisticOption = " with fullscan";
            }
            else
            {
            	statisticOption = " with sample " + pct + " percent";
            }
            //compute statistics for table
            stmt = m_con.createStatement();
            stmt.execute("update statistics " + partitionName + statisticOption);
            if(addJob())
        	{
        		m_jh.finishJob();
        	}
        }
        catch(SQLException sq)
        {
        	// SQL failures are logged and stored in the job entry, then absorbed, so the callers'
        	// loops continue with the next table.
        	m_logger.log(Level.SEVERE,"2000312",null,new Object[]{partitionName},sq);
        	m_errorMsg = "update statistics " + partitionName + statisticOption + " failed: " + sq.getMessage();
            if(addJob())
            {
                m_jh.updateJobFailed(m_errorMsg);
            }
        }
        finally
        {
            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch(Exception e)
            {
                //do nothing
            }
        }
	}


    @Override
    protected void deletePartitionRange(Connection con, String tableName, String partitionName, String subPartitionName) throws Exception {
        // Nothing to do for SQL Server.
    }

    /**
     * Nothing to do for SQL Server.
     * @param con connection to database.
     */
    @Override
    public synchronized void fixPartitionRange(Connection con)
    {
        // Nothing to do for SQL Server.
    }

    /**
     * Samples statistics for the DDML daily-analysis tables and then for all internal tables, with
     * autocommit on for the duration. Autocommit is turned off again only if every step completes;
     * SQL errors are logged and rethrown.
     */
    @Override
    public void analayzeDailyStatistics() throws SQLException, PssInternalException
    {
        DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
        //get query statistics tables
        ArrayList<Table> tables = dreader.getAnalyzeDailyTables();
        try
        {
            m_con.setAutoCommit(true);
            for(int i=0 ; i<tables.size(); i++)
            {
                String tableName = null;
                Table table = tables.get(i);
            	tableName = table.getName();
                // Tables without a name are skipped instead of being passed to UPDATE STATISTICS.
                if(tableName!=null)
                {
                    computeStatisticsForPartition(table, tableName, PARTIAL_STATISTICS);
                }
            }
            //analyze all internal tables too.
            estimateInternalTables();
            m_con.setAutoCommit(false);
        }
        catch(SQLException sqle)
        {
            m_logger.log(Level.SEVERE,"2000318",null,null,sqle);
            throw sqle;
        }
    }

    /**
     * Updates statistics for every statistics table and every internal table, but only when the
     * database has both automatic statistics update and asynchronous automatic update turned off.
     */
    @Override
    public void analayzeTables() throws java.sql.SQLException, PssInternalException
    {

        Statement stmt = null;
        // Both flags default to 1, so if no database row matches the registry SID, nothing is
        // analyzed.
        int isAutoOn = 1;
        int isAutoAsyncOn = 1;
        try
        {
            DdmlFilesReader dreader = DdmlFilesReader.getInstance("pw");
            ArrayList<StatisticsTable> tables = dreader.getStatisticsTables();
            m_con.setAutoCommit(true);
            stmt = m_con.createStatement();
            // The database name comes from the registry SID key and is placed into the query as an
            // N'' literal.
            String sid = QuickRegistry.getValue(SID);
            ResultSet rs = stmt.executeQuery("select is_auto_update_stats_on ,  is_auto_update_stats_async_on from sys.databases where name = N'" + sid + "'");
            if(rs.next())
            {
                //need to analyze only if isAutoAsyncOn  and  isAutoOn are off.
                isAutoOn = rs.getInt(1);
                isAutoAsyncOn = rs.getInt(2);
            }
            // Both flags must be off for analysis to run. For example, is_auto_update_stats_on = 1
            // with async = 0 skips all work, because SQL Server is already updating statistics.
            if(isAutoOn != 1 && isAutoAsyncOn != 1)
            {
                for(int i=0 ; i<tables.size(); i++)
                {
                    StatisticsTable  table = tables.get(i);
                    computeStatisticsForTable(table, null);
                }
                estimateInternalTables();
            }
            m_con.setAutoCommit(false);
        }
        finally
        {
            if(stmt != null)
            {
                // Closing the statement also closes the result set it opened.
                stmt.close();
            }
        }
    }

    /**
     * Filters the full pw table list down to InternalTable instances and samples each at
     * PARTIAL_STATISTICS percent through computeStatisticsForTable.
     */
    private void estimateInternalTables() throws java.sql.SQLException, PssInternalException
    {
        //analyze all internal tables too.
        DdmlFilesReader dreader2 = DdmlFilesReader.getInstance("pw");
        Tables internalTables = dreader2.getTables();
        for(int i = 0; i < internalTables.getTablesNumber(); i++)
        {
            Table table = internalTables.getTable(i);
            if (table instanceof InternalTable)
            {
                computeStatisticsForTable(table, null);                       
            }
        }
    }

    /**
     * Nothing to do for SQL Server.
     */
    @Override
    public synchronized void rebuildIndexes(Connection con, ConnectionManager cm, boolean rebuildPWJobs){
    }

    
    /**
     * For each partition scheme found by CHECK_NEXT_USE_QUERY, calls
     * m_parti2005.addNextUseFileGroup while holding the lock object that the lock manager returns
     * for that scheme name. Callers must only use this method when the constructor created
     * m_parti2005.
     */
    public void validateNextUseFG(Connection con) throws SQLException, PssInternalException {
        Statement stmt = null;
        ResultSet rset = null;
        try
        {
            stmt = con.createStatement();
            rset = stmt.executeQuery(CHECK_NEXT_USE_QUERY);
            while (rset.next()) {
                String psName = rset.getString(1); 
                // The lock object is keyed by the scheme name, so work on the same scheme
                // elsewhere that takes this lock cannot run at the same time.
                synchronized (m_parti2005.getLockManager().syncObject(psName, true)) {
                    m_parti2005.addNextUseFileGroup(psName);
                }
            }
        }
        finally
        {
            if (rset != null) {rset.close();}
            if (stmt != null) {stmt.close();};
        }
    }

    /**
     * Nothing to do for SQL Server.
     * @param con connection to database
     */
    @Override
	public synchronized void recompileViews(Connection con)
    {
    }
}
