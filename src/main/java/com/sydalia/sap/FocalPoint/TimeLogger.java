/*
 * Times code sections and appends the results to a performance text file. start records the
 * current time in a shared list and returns its index, which end turns into elapsed seconds
 * written to a buffer or the file. Every public method locks the class, and errors are swallowed.
 */
package com.sydalia.sap.FocalPoint;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class TimeLogger 
{
	private static FileWriter		m_fLog		 = null;
	private static ArrayList		m_timeStack  = null;
	private static int				m_index		 = 0;
	
	public synchronized static void clear()
	{
		if (initialize()) {
			m_timeStack.clear();
			m_index = 0;
		}
	}
	
	protected void finalize() 
	{
		try {
			if (null != m_fLog) m_fLog.close();
			m_timeStack.clear();
		} catch (Exception e) { }
		m_fLog = null;
		m_timeStack = null;
	}
	
	private static boolean initialize() 
	{
		boolean ok = true;
		if (null == m_fLog) {
			try {
				// Opens in append mode at a path relative to the working directory; on failure
				// both fields stay null and callers get false.
				m_fLog = new FileWriter(".\\logs\\RetrieverPerformance.txt", true);
				m_timeStack = new ArrayList();
			} catch (Exception e) {
				m_fLog = null;
				m_timeStack = null;
				ok = false;
			}
		}
		return ok;
	}
	
	public synchronized static void writeString(String iString)
	{
		try {
			if (initialize())
				try { 
					m_fLog.write(iString + "\n");
					m_fLog.flush();
				} catch (Exception e) { }
		}catch(Exception e){}
	}
	
	public synchronized static int start()
	{
		int idx = -1;
		try { 
			if (initialize()) {
				m_timeStack.add(m_index, new Long(Calendar.getInstance().getTime().getTime()));
				idx = m_index++;
			}
		} catch (Exception e) { }
		return idx;
	}
	
	public synchronized static void end(int iIDX, String iPrefix, StringBuffer iBuffer)
	{
		try { 
			if (iIDX >= 0) {
				// Elapsed milliseconds divided by 1000: start at 1000 ms and end at 3500 ms gives
				// "2.5 seconds"; a negative index, as start returns when the file cannot open,
				// writes nothing.
				float delta = ( (Calendar.getInstance().getTime().getTime()) - ((Long)(m_timeStack.get(iIDX))).longValue() ) / ((float)1000.0);
				String str = iPrefix + Float.toString(delta) +" seconds\n";
				if (null != iBuffer) 
					iBuffer.append(str);
				else {
					m_fLog.write(str);
					m_fLog.flush();
				}
			}
		} catch (Exception e) { }
	} 
}
