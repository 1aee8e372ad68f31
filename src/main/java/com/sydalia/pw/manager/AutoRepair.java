/*
 * Runs one auto-repair pass. It borrows a "pw" connection from the shared ConnectionManager,
 * creates a JobGroup with -1, and passes it to Maintain.autoRepair. It sets the group's end time
 * only if that call returns normally, logs any failure as SEVERE, and hands the connection back in
 * finally.
 */
package com.sydalia.pw.manager;

import com.sydalia.pw.maintain.Maintain;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;

public class AutoRepair implements Runnable
{
	private static Logger m_logger = LogService.loadLogger("com.sydalia.pw.manager",null,"PW","FP",null,null,false,null);


	public void run()
	{
		 Connection con = null;
		 ConnectionManager cm = null;
		 try
		 {
			 cm = ConnectionManager.getInstance();
			 //get a pw connection.
			 con = cm.getConnection("pw");

			 JobGroup jobGroup = JobGroup.produce(-1);
			 m_logger.finer("Calling Maintain.autoRepair");
			 Maintain.autoRepair(jobGroup, false, null, con);
			 jobGroup.updateEndTime();
		 }
		 catch(Exception exp)
		 {
			 m_logger.log(Level.SEVERE, "2000005", null,null, exp);
		 }
		 finally
		 {
			 // cm stays null only when getInstance threw, and then con is still null, so there is
			 // nothing to free.
			 if(cm != null)
			 {
				//this call actually free the connection.
				 cm.freeConnection(con);
			 }
		 }
	}

}
