package com.sydalia.shared.partition;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The single in-memory list of the partitions known in PS_PWPR_PARTITION_RANGE.
 * For each table it keeps the partitions ordered by their start time, and for each
 * start time the partition of every instance (the instance map of the partition).
 * The list is read from the DBMS on first use and again on {@link #refresh()};
 * the partition handlers keep it up to date when they add or drop partitions.
 */
public class SinglePartitionList
{
	private static final String SELECT_PARTITION_RANGES =
		"SELECT PWPR_TABLE_NAME, PWPR_PARTITION_NAME, PWPR_START_TIMESTAMP, PWPR_END_TIMESTAMP, " +
		"PWPR_PWII_ID, PWPR_SUMMARY_LEVEL, PWPR_SUBPARTITION_NAME FROM PS_PWPR_PARTITION_RANGE";

	/** table name -> start time -> instance -> partition; null until it is first read */
	private static HashMap<String, TreeMap<Timestamp, HashMap<Integer, Partition>>> s_partitions = null;

	private SinglePartitionList()
	{
	}

	/**
	 * Reads all the partitions again from the partition range table, dropping what is in memory.
	 * @throws PssInternalException if the partition range table cannot be read
	 */
	public static synchronized void refresh() throws PssInternalException
	{
		HashMap<String, TreeMap<Timestamp, HashMap<Integer, Partition>>> partitions =
			new HashMap<String, TreeMap<Timestamp, HashMap<Integer, Partition>>>();
		ConnectionManager cm = ConnectionManager.getInstance();
		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		try
		{
			con = cm.getConnection(PartitionHandler.getConnectionPoolName());
			stmt = con.createStatement();
			rset = stmt.executeQuery(SELECT_PARTITION_RANGES);
			while (rset.next())
			{
				Partition partition = new Partition(rset.getString(2), rset.getString(1),
						rset.getTimestamp(3), rset.getTimestamp(4), rset.getInt(5), rset.getInt(6), rset.getString(7));
				put(partitions, partition);
			}
		}
		catch (SQLException sqle)
		{
			PartitionHandler.m_logger.log(Level.CONFIG, "2050323", null, new Object[]{SELECT_PARTITION_RANGES}, sqle);
			throw new InfraException(sqle, "reading the partition ranges failed");
		}
		finally
		{
			try
			{
				if (rset != null)
					rset.close();
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException exp)
			{
				PartitionHandler.m_logger.log(Level.CONFIG, "2050099", "Unable to close the statement", null, exp);
			}
			if (con != null)
				cm.freeConnection(con);
			cm.release();
		}
		s_partitions = partitions;
	}

	/**
	 * Adds a partition that was just created in the DBMS.
	 */
	public static synchronized void addPartition(Partition partition) throws PssInternalException
	{
		put(getPartitions(), partition);
	}

	/**
	 * Removes a partition that was just dropped from the DBMS.
	 */
	public static synchronized void dropPartition(Partition partition) throws PssInternalException
	{
		TreeMap<Timestamp, HashMap<Integer, Partition>> table = getPartitions().get(partition.getTableName());
		if (table == null || partition.getStartDate() == null)
			return;
		HashMap<Integer, Partition> instances = table.get(partition.getStartDate());
		if (instances == null)
			return;
		// instance 0 stands for all the instances, as in the partition range table
		if (partition.getInstance() == 0)
			instances.clear();
		else
			instances.remove(Integer.valueOf(partition.getInstance()));
		if (instances.isEmpty())
			table.remove(partition.getStartDate());
	}

	/**
	 * Returns the partition of the given table and instance that starts at the given time.
	 * Instance 0 matches the partition of any instance.
	 * @return the partition, or null if there is none
	 */
	public static synchronized Partition getPartition(String tableName, int instance, Timestamp startDate) throws PssInternalException
	{
		TreeMap<Timestamp, HashMap<Integer, Partition>> table = getPartitions().get(tableName);
		if (table == null || startDate == null)
			return null;
		return getInstancePartition(table.get(startDate), instance);
	}

	/**
	 * Returns the partition of the same table that comes just before the given partition,
	 * preferably of the same instance.
	 * @return the previous partition, or null if the given partition is the first one
	 */
	public static synchronized Partition getLastPartition(Partition partition) throws PssInternalException
	{
		HashMap<Integer, Partition> instances = getLastPartitionMap(partition);
		if (instances == null)
			return null;
		Partition last = instances.get(Integer.valueOf(partition.getInstance()));
		if (last == null)
			last = getInstancePartition(instances, 0);
		return last;
	}

	/**
	 * Returns how many instances have the partition that comes just before the given partition.
	 */
	public static synchronized int getLastPartitionMapSize(Partition partition) throws PssInternalException
	{
		HashMap<Integer, Partition> instances = getLastPartitionMap(partition);
		return instances == null ? 0 : instances.size();
	}

	/**
	 * Returns how many instances have the given partition.
	 */
	public static synchronized int getCurrentPartitionMapSize(Partition partition) throws PssInternalException
	{
		TreeMap<Timestamp, HashMap<Integer, Partition>> table = getPartitions().get(partition.getTableName());
		if (table == null || partition.getStartDate() == null)
			return 0;
		HashMap<Integer, Partition> instances = table.get(partition.getStartDate());
		return instances == null ? 0 : instances.size();
	}

	private static HashMap<Integer, Partition> getLastPartitionMap(Partition partition) throws PssInternalException
	{
		TreeMap<Timestamp, HashMap<Integer, Partition>> table = getPartitions().get(partition.getTableName());
		if (table == null || partition.getStartDate() == null)
			return null;
		Map.Entry<Timestamp, HashMap<Integer, Partition>> entry = table.lowerEntry(partition.getStartDate());
		return entry == null ? null : entry.getValue();
	}

	private static Partition getInstancePartition(HashMap<Integer, Partition> instances, int instance)
	{
		if (instances == null || instances.isEmpty())
			return null;
		if (instance != 0)
			return instances.get(Integer.valueOf(instance));
		return instances.values().iterator().next();
	}

	private static HashMap<String, TreeMap<Timestamp, HashMap<Integer, Partition>>> getPartitions() throws PssInternalException
	{
		if (s_partitions == null)
			refresh();
		return s_partitions;
	}

	private static void put(HashMap<String, TreeMap<Timestamp, HashMap<Integer, Partition>>> partitions, Partition partition)
	{
		// a range row without a start time cannot be looked up by time
		if (partition.getStartDate() == null)
			return;
		TreeMap<Timestamp, HashMap<Integer, Partition>> table = partitions.get(partition.getTableName());
		if (table == null)
		{
			table = new TreeMap<Timestamp, HashMap<Integer, Partition>>();
			partitions.put(partition.getTableName(), table);
		}
		HashMap<Integer, Partition> instances = table.get(partition.getStartDate());
		if (instances == null)
		{
			instances = new HashMap<Integer, Partition>();
			table.put(partition.getStartDate(), instances);
		}
		instances.put(Integer.valueOf(partition.getInstance()), partition);
	}
}
