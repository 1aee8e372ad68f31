/*
 * Holds one generated record as a string, along with its creation time, a wait time before
 * sending, and a type code that separates client records from server records. All four values are
 * set in the constructor and can be replaced through setters, with no checks on any of them.
 */
package com.sydalia.ifweb.Collector.DataGenerator;

//-----------------------------------------------------------------------------------------------------------------------------
public class Record
{
	private String record;
	private long timeCreated;
	private long timeToWaitBeforeSend;
	private int recordType;
	
	/**
	 * Type codes for the recordType field. The constructor and setRecordType store whatever int
	 * they get, so only these two values match a defined constant.
	 */
	public static int CLIENT_RECORD = 2;
	public static int SERVER_RECORD = 1;
	
	//-------------------------------------------------------------------------------------------------------------------------
	public Record(String rec, long timeCreated, long timeToWaitBeforeSend, int recordType)
	{
		this.record = rec;
		this.timeCreated = timeCreated;
		this.timeToWaitBeforeSend = timeToWaitBeforeSend;
		this.recordType = recordType;
	}	
	
	//-------------------------------------------------------------------------------------------------------------------------
	public String getRecord()
	{
		return record;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public long getTimeCreated()
	{
		return timeCreated;
	}

	//-------------------------------------------------------------------------------------------------------------------------
	public int getRecordType()
	{
		return recordType;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	public long getTimeToWaitBeforeSend()
	{
		return timeToWaitBeforeSend;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	public void setRecord(String rec)
	{
		this.record = rec;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	public void setRecordType(int recordType)
	{
		this.recordType = recordType;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	public void setTimeCreated(long timeCreated)
	{
		this.timeCreated = timeCreated;
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	public void setTimeToWaitBeforeSend(long timeToWaitBeforeSend)
	{
		this.timeToWaitBeforeSend = timeToWaitBeforeSend;
	}
}
