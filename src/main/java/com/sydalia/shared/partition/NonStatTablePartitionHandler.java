package com.sydalia.shared.partition;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.tables.NonStatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;

/**
 * Base for per-database handlers of non-statistics table partitions. The static entry points pick
 * a subclass from the "pw" pool type; subclasses implement the instance
 * createPartition/dropPartition against m_table.
 */
public abstract class NonStatTablePartitionHandler
{

    protected static final Logger m_logger = LogService
            .loadLogger("com.sydalia.shared.partition", null, "IN", "INBA", null, null, false, null, InstanceServersController.getInstance());

    
    /**
     * Set by each subclass constructor; the instance methods depend on it being non-null.
     */
    protected NonStatisticsTable m_table = null;
    
    /* ----------------------------------------------------------- */
    /* Pure virtual functions */

    /**
     * invokes according to DB type, handles the creation of every non-stats
     * partition
     * 
     * @param partitionValue
     *            - partition object - usually a date, but might be a string
     *            Also might be null, when no partition column is defined
     *            (meaning a non-partitioned table
     */    
    protected abstract boolean createPartition(Connection con, Object partitionValue, String partitionMethod) throws PssInternalException;

    /**
     * invokes according to DB type, handles the dropping of a non-stats partition
     */
    protected abstract void dropPartition(Connection con, Object partitionValue)
            throws PssInternalException;


    /**
     * use according to DB type generate and create a similar partition for non-stats tables
     * 
     * @param tableName
     *            The table name
     * @param partitionValue
     *            - partition object - usually a date, but might be a string Also might
     *            be null, when no partition column is defined (meaning a
     *            non-partitioned table
     * @param con
     *            The database connection
     */
    public static boolean createPartition(String tableName, Object partitionValue, Connection con) throws PssInternalException
    {
        NonStatTablePartitionHandler instance = null;
        ConnectionManager cm = null;
        String dbType = null;
        boolean success = false;
        
        // The table must be defined in the "pw" DDML and be a NonStatisticsTable, or an
        // InfraException is thrown before any database work.
        DdmlFilesReader reader = DdmlFilesReader.getInstance("pw");
		Table table = reader.getTable(tableName, true);
        
        if (table instanceof NonStatisticsTable == false)
            throw new InfraException(null, "Failed to locate table in DDML or table is not of type 'non-statistic'."); // we shouldn't get here
        
        NonStatisticsTable nonStatsTable = (NonStatisticsTable)table;
        
        // Handle the actual partition creation, according to the DB type
        try
        {
            cm = ConnectionManager.getInstance();
            dbType = cm.getPoolType("pw");
        }
        catch (ConnectionPoolException e)
        {
            throw new InfraException(null, "Failed to get Connection Manager instance."); // we shouldn't get here
        }

        // A pool type other than oracle or mssql does nothing and returns false, so callers see
        // failure rather than silent success.
        if (dbType.equalsIgnoreCase("oracle") == true)
        {
            // When the Oracle repository does not use partitions, nothing is created and the call
            // still reports success.
            if (cm.isPWUsePartitions(con) == true)
            {
                instance = new OracleNonStatTablePartitionHandler(nonStatsTable);
                success = instance.createPartition(con, partitionValue, table.getPartitionMethod());
            }
            else
            {
                success = true;     //used to silently quit without adding a new partition.
            }
        }
        else if (dbType.equalsIgnoreCase("mssql") == true || dbType.equalsIgnoreCase("hsql"))
        {
            // support both case of composite and range partitions
			if(PartitionUtilitySQLServer.isCompositePartition(((ConnectionTimestamp) con).getPoolVersion(),
					((ConnectionTimestamp) con).getPoolType()))
			{
                instance = new SqlNonStatTablePartitionHandler(nonStatsTable);
				success = instance.createPartition(con, partitionValue, table.getPartitionMethod());
			}
			else
                success = true;     //not a composite partition, no need to add a new partition.
        }
        // True when a partition was created, already existed, or partitioning does not apply.
        return success;
    }

    /**
     * use according to DB type to drop a partition of a non-stats table
     * 
     * @param tableName
     *            The table name
     * @param partitionValue
     * @param con
     *            The database connection
     */    
    public static void dropPartition(String tableName, Object partitionValue, Connection con) throws PssInternalException
    {
        NonStatTablePartitionHandler instance = null;
        ConnectionManager cm = null;
        String dbType = null;
        
        DdmlFilesReader reader = DdmlFilesReader.getInstance("pw");
		Table table = reader.getTable(tableName, true);
        
        if (table instanceof NonStatisticsTable == false)
            throw new InfraException(null, "Failed to locate table in DDML or table is not of type 'non-statistic'"); // we shouldn't get here
        
        NonStatisticsTable nonStatsTable = (NonStatisticsTable)table;
        
        // Handle the actual partition drop, according to the DB type
        try
        {
            cm = ConnectionManager.getInstance();
            dbType = cm.getPoolType("pw");
        }
        catch (ConnectionPoolException e)
        {
            throw new InfraException(null, "Failed to get Connection Manager instance."); // we shouldn't get here
        }

        // As in createPartition, an unknown pool type or an unpartitioned Oracle repository skips
        // the drop without any error.
        if (dbType.equalsIgnoreCase("oracle") == true)
        {
            if (cm.isPWUsePartitions(con) == true)
            {
                instance = new OracleNonStatTablePartitionHandler(nonStatsTable);
                instance.dropPartition(con, partitionValue);
            }
        }
        else if (dbType.equalsIgnoreCase("mssql") == true)
        {
            // only composite partitions are dropped here
			if(PartitionUtilitySQLServer.isCompositePartition(((ConnectionTimestamp) con).getPoolVersion(),
					((ConnectionTimestamp) con).getPoolType()))
			{
                instance = new SqlNonStatTablePartitionHandler(nonStatsTable);
				instance.dropPartition(con, partitionValue);
			}
        }
    }
    /* ----------------------------------------------------------- */ 
}
