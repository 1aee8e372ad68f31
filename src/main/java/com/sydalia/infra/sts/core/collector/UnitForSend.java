package com.sydalia.infra.sts.core.collector;

//This class holds information about id of unit and whether it is backup or queue.
public class UnitForSend 
{
	public static final String PREFIX_BACKUP = "Backup_";
	/**
	 * Both prefixes are seven characters long, so callers can strip either with the same length.
	 */
	public static final String PREFIX_QUEUE  = "Queue__"; //Same length 7.

	//Properties
	private String m_id;
	private boolean m_isBackup;
	
	public UnitForSend(String unitId, boolean isBackup)
	{
		m_id = unitId;
		m_isBackup = isBackup;
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public boolean isBackup()
	{
		return m_isBackup;
	}
	
	public String toString()
	{
		if (isBackup())
			return "Backup_" + m_id;
		else
			return "Queue__" + m_id;
	}
	
	public int hashCode()
	{
		return m_id.hashCode();
	}

	/**
	 * Throws ClassCastException for objects of other types; equality uses only the id, matching
	 * hashCode.
	 */
	public boolean equals(Object other)
	{
		return equals((UnitForSend)other);
	}
	
	public boolean equals(UnitForSend other)
	{
		return m_id.equals(other.m_id);
	}
}
