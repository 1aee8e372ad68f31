/*
 * Holds Records keyed by themselves, so a lookup with an equal Record returns the stored one.
 * Every record added is pointed at this set's RecordMetaData, which may be shared with other sets.
 */
package com.sydalia.oracle.shared.tuner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 
 * RecordSet class holds {@link Record} Objects.
 * RecordSet is equal to another RecordSet that containing the same {@link Record}  
 */
public class RecordSet extends LinkedHashMap
{

	static final long serialVersionUID = 1424169L;

	private RecordMetaData rmd;

	public RecordSet()
	{
	}

	public RecordSet(int initialCapacity)
	{
		super(initialCapacity);
	}

	public RecordSet(RecordMetaData rmd)
	{
		this.rmd = rmd;
	}

	/**
	 * Shares the other set's metadata object but copies none of its records.
	 */
	public RecordSet(RecordSet rs)
	{
		this.rmd = rs.getRecordMetaData();
	}
	
	public void addRecord(Record rec)
	{
		if (rmd != null)
			rec.setRecordMetaData(rmd);

		// An equal record replaces the stored value but keeps its place in insertion order.
		put(rec, rec);
	}

	public Record newRecord(Object[] values, String[] pkCols)
	{
		// Without metadata nothing is created or added.
		if (rmd == null)
			return null;

		Record rec = new Record(values, pkCols, rmd);
		addRecord(rec);
		return rec;
	}
	
	public Iterator iterator()
	{
		return values().iterator();
	}

	public ArrayList getColumnNames()
	{
		// Needs metadata to be set first, since rmd is used directly.
		return rmd.getColumnNames();
	}

	public void setColumnNames(String[] columnNames)
	{
		if (rmd == null)
		{
			rmd = new RecordMetaData(columnNames);
			resetRecordsMetaData();
		}
		else
		{
			// Changes the shared metadata in place, so every record and every set that uses this
			// object sees the new columns.
			rmd.setColumnNames(columnNames);
		}
	}

	public RecordMetaData getRecordMetaData()
	{
		return rmd;
	}

	public void setRecordMetaData(RecordMetaData rmd)
	{
		this.rmd = rmd;
		resetRecordsMetaData();
	}

	private void resetRecordsMetaData()
	{
		//set all records to point to current rmd
		Iterator it = iterator();
		while (it.hasNext())
		{
			((Record)it.next()).setRecordMetaData(rmd);
		}
	}

}
