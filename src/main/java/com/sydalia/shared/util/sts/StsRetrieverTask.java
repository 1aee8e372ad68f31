/*
 * Base for Runnable tasks that hold rows, column names, an instance id and a timeslice for a
 * subclass's doWork. run calls doWork and prints the stack trace of any PssInternalException
 * instead of passing it on.
 */
package com.sydalia.shared.util.sts;

import com.sydalia.infra.sts.core.StsRow;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public abstract class StsRetrieverTask implements Runnable
{
	protected LinkedList<StsRow> m_rows;
	protected String[] m_columns;
	protected int m_instanceId;
	protected long m_timeSlice;
	
	public abstract void doWork() throws PssInternalException;
	
	public StsRetrieverTask(LinkedList<StsRow> rows, String[] columns, int instanceId, long timeSlice) 
	{
		m_rows = rows;
		m_instanceId = instanceId;
		m_timeSlice = timeSlice;
		m_columns = columns;
	}
	
	@Override
	public void run() 
	{
		try 
		{
			doWork();
		} 
		catch (PssInternalException e) 
		{
			// The failure ends only this task; whatever called run, such as a thread or executor,
			// never sees it.
			e.printStackTrace();
		}
	}
}
