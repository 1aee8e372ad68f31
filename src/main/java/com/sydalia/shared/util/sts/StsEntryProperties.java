/*
 * Holds the header of one entry: entity id, table name, timeslice, type and smart-link file name.
 * It is built either by reading those five fields in that order from a field stream, or from
 * values after a timeslice check. print writes the same five fields in the same order, each
 * followed by "$LF$" and a newline, which matches the reading order. Equality and hashing use a
 * key made of table, entity, timeslice and file name, so two entries that differ only in type are
 * equal.
 */
package com.sydalia.shared.util.sts;

import com.sydalia.infra.sts.core.SeperatedFieldsInputStream;
import com.sydalia.infra.sts.core.StsEntryPropertiesType;
import com.sydalia.infra.sts.core.StsUnitStream;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class StsEntryProperties
{
	private String m_tableName;
	private int m_entityId;
	private long m_timeslice;
	private StsEntryPropertiesType m_type;
	private String m_smartLinkFileName;
	private String m_key;

	public StsEntryProperties(SeperatedFieldsInputStream fields) throws PssInternalException
	{
		this.m_entityId = fields.getNextFieldAsInt(true);
		this.m_tableName = fields.getNextField(true);
		this.m_timeslice = fields.getNextFieldAsLong(true);
		// The text must be an exact constant name of StsEntryPropertiesType; otherwise valueOf
		// throws IllegalArgumentException.
		this.m_type = StsEntryPropertiesType.valueOf(fields.getNextField(true));
		this.m_smartLinkFileName = fields.getNextField(true);
		initKey();
	}

	public StsEntryProperties(String tableName, int instanceId, long timeslice, StsEntryPropertiesType type, String smartLinkFileName) throws InfraException
	{
		this.m_tableName = tableName;
		this.m_entityId = instanceId;
		/*
		 * To prevent false insert into the STS repositories
		 * make sure the timeslice is in Milliseconds format which is the 
		 * STS input timeslice format 
		 */
		//check if the timeslice is older than 1/1/2000.
		if (timeslice < 946684800000L)
			throw new InfraException(null, "timelice " + timeslice + " too old, make sure you are not using seconds instead of milliseconds");
		// A seconds value such as 1300000000 is far below 946684800000 and is rejected.
		this.m_timeslice = timeslice;
		this.m_type = type;
		// Null is stored as "NULL", so the key and the printed header match what a reread header
		// would hold.
		if (smartLinkFileName == null)
			smartLinkFileName = "NULL";
		this.m_smartLinkFileName = smartLinkFileName;
		initKey();
	}
	
	private void initKey()
	{
		// The key is built once, after all fields are set, and is what toString, equals and
		// hashCode use.
		this.m_key = this.m_tableName + " " + this.m_entityId + " " + this.m_timeslice + " " + this.m_smartLinkFileName;
	}

	public void print(StsUnitStream unitStream)
	{
		String toPrint = this.m_entityId + "$LF$\n" + this.m_tableName + "$LF$\n" + this.m_timeslice + "$LF$\n" + this.m_type + "$LF$\n" + this.m_smartLinkFileName + "$LF$\n";
		unitStream.printHeader(toPrint);
	}

	public String getTableName()
	{
		return this.m_tableName;
	}

	public int getEntityId()
	{
		return this.m_entityId;
	}

	public StsEntryPropertiesType getType()
	{
		return this.m_type;
	}

	public long getTimeslice()
	{
		return this.m_timeslice;
	}

	public String getSmartLinkFileName()
	{
		return this.m_smartLinkFileName;
	}

	@Override
	public String toString()
	{
		return m_key;
	}

	@Override
	public boolean equals(Object other)
	{
		// This compares the key with other.toString(), so other must not be null.
		return this.toString().equals(other.toString());
	}

	@Override
	public int hashCode()
	{
		return this.toString().hashCode();
	}
}
