/*
 * Scheduled task that purges old monitoring data for each active Oracle instance and then clears
 * recommendation tasks in every other Oracle pool. purgeHandler reads the instances, skips those
 * whose interval does not match the current run count, and calls the PURGE_PW procedure once per
 * component with a cutoff that lies a number of weeks before now. The week counts and
 * plan-execution counts come from the process-parameter XML when it loads, and otherwise from
 * built-in defaults. Job histories record each component call, plus one default job for the whole
 * run. runTask serializes runs across all instances of the class.
 */
package com.sydalia.pw.purge;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.pw.scheduler.SchedulerInstancesManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class PurgeI4O extends ReusableTask {
	
	private Logger		logger			= LogService.loadLogger(
												"com.sydalia.pw.purge",
												null,
												"PW",
												"FP",
												null,
												null,
												false,
												null,
												InstanceServersController.getInstance()
											);

	/**
	 * Kept across loop steps and across runs, so a failure with the same SQL error code as the
	 * last one is logged only at fine level.
	 */
	private SQLException lastException = null;

	public static final String PURGE_I4O_PARAMS_URL = "registry/products/pw/purge/parameters";

	/**
	 * These three arrays are parallel: index i gives the component name passed to PURGE_PW, the
	 * parameter element read for its week count, and the default week count.
	 */
	private static final String[] i4oComponents = {"SCHEMA","STRUCTURE","GENERAL","PLANS"};
	private static final String [] components = {"PURGE-SCHEMA", "PURGE-STRUCTURE", "PURGE-GENERAL", "PURGE-PLAN"};  
	private static int [] componentNumWeeks = {52,26,1,56};
	private Document paramsDoc = null;


	public PurgeI4O(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup, int timeout){
		super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup, timeout);
	}
	
	public void purgeHandler(){
		
		//get all I4O instances
		final String selectStr = "SELECT INCE_ID, PWDI_DATABASE_ID FROM PS_PWDI_DATABASE_ID, PS_INCE_INSTANCE WHERE PWDI_ID = INCE_ID AND INCE_INTE_CODE = 'OR'  AND INCE_DELETED = 'F'";

		
		ConnectionManager	cm			= null;
		Connection			conn		= null;
		Statement  			stat 		= null;
		PreparedStatement	cstmt 		= null;
		JobHistory			defaultJH	= null;
		JobHistory			jh			= null;
		
		try {
			cm = ConnectionManager.getInstance();
			conn = cm.getConnection("pw");

			//create a new job history instance  with instance id -1
			defaultJH = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "MANAGER");

			stat = conn.createStatement();
			ResultSet rs = stat.executeQuery(selectStr);
			
			String databaseId = null;
			String i4oComponentName = null;
			int instance = 0;
			try {
				// When the parameters cannot be loaded or carry an error, paramsDoc stays null and
				// every component falls back to its default week count.
				paramsDoc = InstanceParamsManager.getProcessParameters(36,true);
				XmlAnswer.checkNoErrorAllLevels(paramsDoc.getRootElement());
			} catch (Exception ex) {
				logger.info("2000081", null, null, ex);
				paramsDoc = null;
			}

			Document doc = SchedulerInstancesManager.getInstances("OR", "OR", m_alarmId);
			while (rs.next()){

				instance = rs.getInt(1);
				databaseId = rs.getString(2);
				int instanceInterval = SchedulerInstancesManager.getInstanceInterval(doc, instance);
				// A component runs only when (m_runsTime + 1) is a multiple of the interval: with
				// interval 3, m_runsTime 2 runs (3 % 3 = 0) and m_runsTime 3 skips (4 % 3 = 1); -1
				// always skips.
				if (instanceInterval == -1 || (m_runsTime + 1) % instanceInterval != 0) {
					logger.log(Level.FINE, "-1", "Skipping purge of instance id:"+instance+" because its either disabled or not scheduled for now.  instance interval:"+instanceInterval+",totalRuns:"+m_runsTime, null);
					continue;					
				}
				
				for(int i=0; i< components.length; i++){
					i4oComponentName = i4oComponents[i];
					int numWeeks = componentNumWeeks[i];
					
					try{
						if(paramsDoc != null)
							numWeeks = getNumWeeks(components[i], instance);
					} catch (Exception ex) {
						// If no row matches the instance or the value is not numeric, the default
						// from componentNumWeeks is kept.
						logger.log(Level.INFO, "2000326", null, new Object[]{new Integer(componentNumWeeks[i])}, ex);
					}
					
					Timestamp fromTime = DateUtil.DecreaseWeeks(new Timestamp(I3Time.getTime()), numWeeks);
					// A week count of 0 skips the component entirely, so no job history is created
					// for it.
					if(numWeeks !=0){
						jh = m_jobGroup.getNewJobHistory(instance, databaseId, i4oComponentName); 
						logger.fine("Performing I40 purge on database: "+databaseId+" component: "+i4oComponentName+" from: "+fromTime);
						// The previous component's statement is closed before preparing a new one,
						// so only the latest stays open for the finally block.
						if (cstmt != null) cstmt.close();
						cstmt = conn.prepareStatement("{CALL PURGE_PW(?, ?, ?, ?)}");
						cstmt.setTimestamp(1, fromTime);
						cstmt.setString(2, databaseId);
						cstmt.setString(3, i4oComponentName);
						cstmt.setInt(4, getPlanExecution(instance));
						
						logger.fine("calling purge_pw with the following parameters fromtime "+fromTime.toString() + " databaseId "+databaseId+ " component "+ i4oComponentName + " plan executions "+getPlanExecution(instance));	

						try {	
											
							cstmt.executeUpdate();

							//purge succeeded, mark the job as finished
							jh.finishJob();
							// Clearing jh keeps the outer catch from marking an already finished
							// job as failed.
							jh = null;

						} catch (SQLException ex) {		
																	
							//an error code repeated from the previous failure is only logged at fine level
							if (lastException != null && lastException.getErrorCode() == ex.getErrorCode()) {
								logger.log(Level.FINE, "-1", "Got a repetitive SQL exception on database id: "+databaseId+" component: "+i4oComponentName+" from: "+fromTime, null, ex);																		
							} else {
								logger.log(Level.SEVERE, "2000080", null, new Object[] { databaseId, i4oComponentName, fromTime }, ex);
							}
							lastException = ex;
							
							try{ 								
								if ( jh != null) {
									jh.updateJobFailed(ex.getMessage());
								}
							}
							catch(Exception ex1){} 
							
						}
					}
					
				}

			}			
			
		}catch(Exception ex) {

			logger.log(Level.SEVERE, "2000328", null, null, ex);
			// Prefers failing the current component's job; only when no component job is open is
			// the default job marked failed and the change committed.
			if ( jh != null) {
				try{ jh.updateJobFailed(ex.getMessage());}
				catch(Exception ex1){}	
			}
			else if ( defaultJH != null ) {
				try{ 
					defaultJH.updateJobFailed(ex.getMessage());
					if (conn != null) conn.commit();
				}
				catch(Exception ex1){}	
			}

		} finally {
			try{
				// The default job is finished on every path, including after it was marked failed.
				if (conn != null && defaultJH != null) defaultJH.finishJob();

				if (cm != null && conn != null){
					if (stat != null) stat.close();
					if (cstmt != null) cstmt.close();
					cm.freeConnection(conn);
				}
			}catch(Throwable t){
				logger.fine("Error Releasing resources in purge process", t);
			}

		}
		
		
	}	


	/**
	 * Calls the delete_all_pss_tasks procedure on every Oracle connection pool other than the pw pool.
	 */
	private void purgeRecommendedData() {

		ConnectionManager cm = null;
		Connection conn = null;
		PreparedStatement cstmt = null;

		try {
			Element root = QuickRegistry.getTree ("registry/connection-pools/jdbc/pools");
			List<Element> poolsList = XmlUtility.getChildren(root);
			Iterator<Element> itor = poolsList.iterator();
			cm = ConnectionManager.getInstance();
			while (itor.hasNext()) 
			{
				Element pool = itor.next();
				String name = pool.getName();
				String origName = cm.getOriginalPoolName(name);
				String type = cm.getPoolType(name);

				// Pools are matched by original name and type, so the "pw" pool and every
				// non-Oracle pool are skipped.
				if (origName.equals("pw")) continue;
				if(!type.equals("oracle"))continue;
				
				try {					
					
					conn = cm.getConnection(name);
					
					cstmt = conn.prepareStatement("{CALL ps_rcmnd_pkg.delete_all_pss_tasks()}");
					cstmt.executeUpdate();
					logger.info("2000091", "Activated delete_all_pss_tasks procedure for the pool: "+name, new Object[]{name});
										
					cm.freeConnection(conn);
			


				}catch(Exception exp)
				{
					logger.log(Level.SEVERE, "2000080", null, new Object[] { name	}, exp);
					// The connection is freed in both branches, so one failing pool does not hold
					// a connection while the loop moves on to the next.
					cm.freeConnection(conn);
				}
			}
		} catch (Exception exp) {

		}

	}


	/**
	 * Returns the integer in the named child of the first row whose INSTANCE_ID equals instance;
	 * throws when no row matches, which the caller treats as "use the default".
	 */
	private int getNumWeeks(String elementName, int instance) throws Exception {
		Element root = paramsDoc.getRootElement();
		Element rowset = root.getChild("rowset");
		List<Element> rows = XmlUtility.getChildren(rowset, "row");

		for (int i = 0; i < rows.size(); i++) {
			Element row = rows.get(i);
			if (Integer.parseInt(row.getChildText("INSTANCE_ID")) == instance)
				return (Integer.parseInt(row.getChildText(elementName)));

		}
		throw new Exception("ERROR Parameter not found");

	}

	/**
	 * Same lookup as getNumWeeks, reading the EXECUTION-PLANS column as the fourth PURGE_PW
	 * argument.
	 */
	private int getPlanExecution(int instance) throws Exception {
		Element root = paramsDoc.getRootElement();
		Element rowset = root.getChild("rowset");
		List<Element> rows = XmlUtility.getChildren(rowset, "row");

		for (int i = 0; i < rows.size(); i++) {
			Element row = rows.get(i);
			if (Integer.parseInt(row.getChildText("INSTANCE_ID")) == instance)
				return (Integer.parseInt(row.getChildText("EXECUTION-PLANS")));

		}
		throw new Exception("ERROR Parameter not found");

	}


	public void runTask() {
		// Locking on the class object keeps two task objects from purging at the same time; the
		// recommendation cleanup always runs after purgeHandler.
		synchronized(PurgeI4O.class){
			purgeHandler();	

			//delete recommended tasks on the Oracle pools
			purgeRecommendedData();
		}
	}	

	public static void main(String[] args) {
	
	}
		


}
