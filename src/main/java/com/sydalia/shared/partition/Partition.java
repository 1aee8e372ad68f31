/*
 * Mutable holder for one time-ranged partition: its name, optional sub-partition name, owning
 * table, start and end timestamps, instance number and summary level. Partitions can be chained
 * through the next-partition link into a singly linked sequence, and nothing here keeps that chain
 * ordered or free of cycles.
 */
package com.sydalia.shared.partition;

import java.sql.Timestamp;

public class Partition
{

	private Timestamp m_startDate = null;
	private Timestamp m_endDate = null;
	private String m_partitionName = null;
	/**
	 * Has no setter, so only the full constructor can set it.
	 */
	private String m_subPartitionName = null;
	private String m_tableName = null;
	private int m_instance = 0;
	private int m_summaryLevel = 0;
	/**
	 * Stays null until setNextPartition is called.
	 */
	private Partition m_nextPartition = null;
	
	public Partition() 
	{
	}
	
	public Partition(String partitionName, String tableName, Timestamp startDate, Timestamp endDate, int instance, int summaryLevel, String subPartitionName)
	{
		m_partitionName = partitionName;
		m_tableName = tableName;
		m_startDate = startDate;
		m_endDate = endDate;
		m_instance = instance;
		m_summaryLevel = summaryLevel;
		m_subPartitionName = subPartitionName;
	}

	public Timestamp getEndDate()
	{
		return m_endDate;
	}

	/**
	 * Only the date, instance, name and summary-level setters lock on this object, and the getters
	 * read without locking.
	 */
	public synchronized void setEndDate(Timestamp date)
	{
		m_endDate = date;
	}

	public int getInstance()
	{
		return m_instance;
	}

	public synchronized void setInstance(int i)
	{
		m_instance = i;
	}

	public String getPartitionName()
	{
		return m_partitionName;
	}

	public synchronized void setPartitionName(String string)
	{
		m_partitionName = string;
	}

	public void setTableName(String string)
	{
		m_tableName = string;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	public String getSubPartitionName()
	{
		return m_subPartitionName;
	}

	public Timestamp getStartDate()
	{
		return m_startDate;
	}

	public synchronized void setStartDate(Timestamp date)
	{
		m_startDate = date;
	}

	public int getSummaryLevel()
	{
		return m_summaryLevel;
	}

	public synchronized void setSummaryLevel(int i)
	{
		m_summaryLevel = i;
	}

    public Partition getNextPartition()
    {
        return m_nextPartition;
    }

    public void setNextPartition(Partition partition)
    {
        m_nextPartition = partition;
    }
    
	@Override
	public String toString()
	{
		// Returns null for an instance made with the no-argument constructor until a name is set.
		return m_partitionName;
	}
}
