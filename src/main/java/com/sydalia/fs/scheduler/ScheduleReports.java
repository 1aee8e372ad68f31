/*
 * Standalone program that reads every report and context pair from PS_FSRS_REPORT_SCHEDULING, asks
 * the MTSManager in m_am to resample each one, and then exits.
 */
package com.sydalia.fs.scheduler;

import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.multiThreads.mts.MTSManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class ScheduleReports
{
	private MTSManager m_am = null;

	/**
	 * Requests a resample for every scheduled report.
	 */
	public void run()
	{   
		Connection conn = null;
		Statement stmnt = null;
		try
		{
			conn = PWUtil.getPWConnection();
			stmnt = conn.createStatement();



			ResultSet res = stmnt.executeQuery("select FSRS_FSRP_ID, FSRS_CTX_ID from PS_FSRS_REPORT_SCHEDULING");
			while (res.next())
			{
				String repId = "" + res.getInt(1);
				String ctxId = "" + res.getInt(2);

				// The key joins the two ids with no separator; for example, report 12 in context 3
				// gives "123".
				m_am.resample(new String(repId + ctxId));
			}
			res.close();

			stmnt.close();

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the statement and returns the connection to the pool even after a failure,
			// ignoring close errors.
			try
			{
				if(stmnt != null)
					stmnt.close();
				if (conn != null)
					PWUtil.freePWConnection(conn);
			}
			catch(Exception exp)
			{
				//eat it
			}
		}	
	}

	public static void main(String[] args)
	{
		ScheduleReports scheduleReports = new ScheduleReports();
		scheduleReports.run();
		
		System.exit(0);
	}
}
