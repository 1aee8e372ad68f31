/*
 * Loads statistics rows on Oracle using the driver's own update batching. setDriverBatchParameters
 * sets the batch size on the statement, each executeUpdate is queued by the driver, and
 * dbmsExecuteUpdate sends what is still queued. Before each row it may create a time partition and
 * register it for shared locking.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.partition.Partition;
import com.sydalia.shared.partition.PartitionHandler;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

class SAXOracleStatsBatchLoader extends SAXStatisticsBatchLoaderHandler
{
	public SAXOracleStatsBatchLoader(Connection conn, int commitInterval, int batchSize, Table table, boolean ignoreDups, boolean ignoreForeignKey, JobHistory jh, String poolName) throws PssInternalException, ConnectionPoolException
	{
	    super(conn,commitInterval,batchSize,table,ignoreDups,ignoreForeignKey,jh,poolName);
	}

	@Override
	protected void dbmsExecuteUpdate() throws SQLException
	{
		((OraclePreparedStatement)pstmt).sendBatch();		
	}

	@Override
	protected void setDriverBatchParameters() throws SQLException
	{
		((OraclePreparedStatement)pstmt).setExecuteBatch(m_batchSize);
	}

	@Override
	protected void addDbmsAdditionalColumnsNames() throws SQLException, PssInternalException
	{
		// Nothing to do for Oracle batch
	}
	
	@Override
	protected void dbmsBatchUpdate() throws SQLException, PssInternalException
	{
		Partition partition = null;
		// A partition is created only when the loaded instance's minimum time changed and rows go
		// straight to the real table rather than a temporary one. The partition and table names
		// are then registered for shared locking. m_conn must be a ConnectionTimestamp here.
		if(m_lii.wasMinTimeChanged() && m_table.getName().equals(tableName) )
		{
			PartitionHandler ph = PartitionHandler.handlerFactory(m_table , ((ConnectionTimestamp)m_conn).getPoolType());
			if(ph != null)
			{
				partition = ph.createPartition(m_lii.getInstanceID(), m_conn, currentTime, ((StatisticsTable)m_table).getSummaryLevel());
				if(partition != null)
				{
					partitionLockManagerHolder.addOnePartitionNameForShare(partition.getPartitionName(),m_table.getName());
					partitionLockManagerHolder.addOnePartitionNameForShare(m_table.getName(),m_table.getName());
				}
			}
		}
		// Queued by the driver until the batch size set in setDriverBatchParameters is reached.
		pstmt.executeUpdate();
	}
}
