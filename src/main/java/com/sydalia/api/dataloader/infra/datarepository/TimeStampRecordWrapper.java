package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecordImp;

/**
 * This is a time stamped record wrapper. Time stamping a record allows
 * checking for last time stamped action (i.e. last action (insert /
 * update etc.) or least recently added action.
 *
 */

public class TimeStampRecordWrapper
	extends ReadOnlyRecordImp
	implements Comparable<TimeStampRecordWrapper>
{
	/**
	 * Set when the object is built; restamp moves it forward.
	 */
	protected long timeStamp = System.currentTimeMillis();

	/**
	 * A constructor that sets the record to be internally wrapped
	 */	
	public TimeStampRecordWrapper( ReadOnlyRecord aRecord )
	{
		super(aRecord);
	}
	
	/**
	 * converts the record to a readable string
	 */
	public String toString()
	{
		return innerRecord.toString() + "[Stamp=" + timeStamp + "]";
	}
	
	public ReadOnlyRecord createNew( ReadOnlyRecord aRecord )
	{
		return new TimeStampRecordWrapper(aRecord);
	}
	
	public int compareTo( TimeStampRecordWrapper other )
	{
		// The long difference is cast to int, so gaps larger than the int range wrap and can give
		// the wrong sign.
		return (int) (this.timeStamp - other.timeStamp);
	}
	
	public void restamp()
	{
		timeStamp = System.currentTimeMillis();
	}
}
