/*
 * Runs the scheduled data load for one alarm. runTask reads the alarm's technology and product
 * code, looks up whether the technology is an SDK type, and uses a static list of alarm ids to
 * skip a run while the same alarm is still loading. schedulerFunction then has instanceRequestor
 * build one product requestor per instance row, filtered by run interval and controller checks,
 * and put it in a task group; getTasksJobHistories waits for the group and records the ok and
 * failed job history ids. instanceRequestor reads m_targetFpProductCode, which in this class only
 * preProcessRun sets.
 */
package com.sydalia.shared.loader.loaderImplementation;

import com.sydalia.pw.loader.RowSetsHandler;
import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.scheduler.SchedulerInstancesManager;
import com.sydalia.pw.scheduler.SchedulerTask;
import com.sydalia.pw.scheduler.SchedulerTaskGroup;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.loader.productRequestor.PWProductRequestor;
import com.sydalia.shared.loader.productRequestor.ProductRequestor;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.agents.AgentKeyCreator;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.db.Installation;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SchedulerImplementation extends ReusableTask {

	public  static final String LOADER_PARAMS_URL  = "registry/products/pw/loader/parameters" ;
	public  static final String LOADER_MESSAGE_CODE = "-data-load";
	public  static final String LOADER_POST_CODE = "-post-load";
	public  static final String FILES_LOADED_CODE = "-files-loaded";
	public  static final String ST_LOADER_MESSAGE_CODE = "-storage-load";
	public  static final String SIMPLE = "SIMPLE";
	public  static final String FULL ="FULL";
	private static final String INSTANCE_NAME			= "INSTANCE_NAME";
	private static final String INSTANCE_ID				= "INSTANCE_ID";
	private static final String INSTALL_ID				= "INSTALLATION_ID";
	private static final String PRODUCT_CODE			= "PRODUCT_CODE";
	private static final String SERVER_NAME				= "SERVER_NAME";
	private static final String TECHNOLOGY				= "TECHNOLOGY";
	private static final String COLLECTOR_INSTALLATION_ID = "COLLECTOR_INSTALLATION_ID";
	/**
	 * Alarm ids whose load is in progress, shared by every instance of this class; runTask adds
	 * the id before loading and removes it on both success and failure.
	 */
	private static ArrayList<Integer> runningTasks = new ArrayList<Integer>();

	private Logger logger = LogService.loadLogger("com.sydalia.pw.loader",null,"PW","FP",null,null,false,null, InstanceServersController.getInstance());

	/** The history id of the current scheduler run in case the tasks run OK   */
	private long	okJobHistoryId		= 0;
	/** The history id of the current scheduler run in case the tasks DO not run OK   */
	private long	badJobHistoryId		= 0;

	/**
	 * Set only in runTask's failure path, to record a failed job history.
	 */
	private JobHistory defaultJh = null;
	/**
	 * Replaced with a new group on each instanceRequestor call; getTasksJobHistories waits on and
	 * reads whatever group is current.
	 */
	private SchedulerTaskGroup tasksGroup = null;
	/**
	 * Filled by preProcessRun and compared case-insensitively in instanceRequestor to choose the
	 * agent-based controller check.
	 */
	private String m_targetFpProductCode = null;
	/**
	 * Returns the type of a non-deleted technology code; getIsSdk treats the type "SD" as SDK.
	 */
	protected static final String SELECT_IS_SDK = "select INTE_TYPE from PS_INTE_TECHNOLOGY where INTE_DELETED='F' and INTE_CODE = ?";

	/**
	 * Registry key deciding whether loads keep going through the products'
	 * Focal Point instead of being sent to the infra Focal Point.
	 */
	private final String KEEP_LOAD_TO_PW_VIA_PRODUCTS_FP_REG_PATH
			= File.separator + "registry" + File.separator + "products"
				+ File.separator + "pw" + File.separator + "NearRealTimeDB" 
					+ File.separator + "parameters" + File.separator 
						+ "nrt-summary" + File.separator + "keepLoadToPwViaProductsFp";

	/**
	 * All schedule settings go unchanged to ReusableTask.
	 */
	public  SchedulerImplementation(int weekday, int hour, int mintues, int seconds, String timeUnits, int numUnits, int alarmId, String threadGroup,int timeout) {
		super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup,timeout);
	}


	/**
	 * The task function scheduled
	 *
	 * @param technology The technology name for the required task
	 * @throws Throwable
	 */
	public void schedulerFunction(String technology, String productCode, boolean isSdk) throws Throwable
	{
		try
		{
			// Reset so ids from the previous run are not reported when this run adds no tasks.
			okJobHistoryId		= 0;
			badJobHistoryId		= 0;

			instanceRequestor(technology, productCode, isSdk);

			getTasksJobHistories();
		}
		catch(Throwable t)
		{
			// Tasks already added before the failure are still waited for and their histories
			// collected before the error is rethrown.
			getTasksJobHistories();
			throw t;
		}
	}


		/**
		 * Get the relevant instances on this alarm id and create a product requestor fro each one of them.
		 *
		 * @throws       SQLException
		 * @throws       PssInternalException
		 */
		private void instanceRequestor(String technology, String productCode, boolean isSdk) throws SQLException, PssInternalException, PssInternalException
		{

			 // The document is kept because the loop below looks up each instance's interval in
			 // it.
			 Document doc = SchedulerInstancesManager.getInstances(technology,productCode,m_alarmId,isSdk);
			 RowSetsHandler answer = new RowSetsHandler(doc);

			 List<Element> rowSets = answer.getRowSets();

			 tasksGroup = new SchedulerTaskGroup();

			 // Defaults to true, so a failed registry read keeps every alarm on the
			 // interval-checked path.
			 boolean keepLoadToPwViaProductsFp = true;
			 try
			 {
				 keepLoadToPwViaProductsFp
						 = QuickRegistry.getValueBoolean(
								KEEP_LOAD_TO_PW_VIA_PRODUCTS_FP_REG_PATH);
			 }
			 catch (PssInternalException e)
			 {
				 logger.log(Level.FINE, "Failed to get registry value: "
							+ KEEP_LOAD_TO_PW_VIA_PRODUCTS_FP_REG_PATH);
			 }

			 for(int i = 0; i < rowSets.size(); i++) 
			 {
				 List<Element> rows = answer.getRows(i);
				 if(rows != null) // if we got any instances
				 {
					 for(int j = 0; j < rows.size();j++)
					 {
						Element elem = rows.get(j);

						/*Create product requestor for specified server for specified instance*/
						String instanceName 	= elem.getChildText(INSTANCE_NAME);
						String instanceId  = elem.getChildText(INSTANCE_ID);
						String fpInstallationId = elem.getChildText(INSTALL_ID);
						String product 			= elem.getChildText(PRODUCT_CODE);
						String serverName 		= elem.getChildText(SERVER_NAME);
						String tech 			= elem.getChildText(TECHNOLOGY);
						String collectorInstallationId = elem.getChildText(COLLECTOR_INSTALLATION_ID);
						boolean sendRequest2InfraFp = false;
						// Only when the registry value is false and the alarm id is 3, 41 or 35
						// are the interval and controller checks skipped and the request sent to
						// the infra Focal Point.
						if (keepLoadToPwViaProductsFp
							|| (m_alarmId != 3
								&& m_alarmId != 41
								&& m_alarmId != 35))
						{
							int instanceInterval
									= SchedulerInstancesManager.getInstanceInterval(
											doc, Integer.valueOf(instanceId));
							// The instance runs only when the next run count is a multiple of its
							// interval: with m_runsTime 5 and interval 3, (5+1)%3 is 0 and it
							// runs; with m_runsTime 4, 5%3 is 2 and it is skipped. An interval of
							// -1 always skips.
							if (instanceInterval == -1
								|| (m_runsTime + 1) % instanceInterval != 0)
							{
								logger.log(Level.FINE,"-1","Not sending load request to: "
											+ instanceId + "-" + product + "-"
											+ fpInstallationId
											+ " because the instance is not scheduled to run."
											+ "\nInstance interval: "+ instanceInterval
											+ " Process execution times: " + m_runsTime, null,null, null,null,null,Integer.parseInt(instanceId),null,false);
								continue;
							}
							else if ((m_targetFpProductCode.equalsIgnoreCase("OR")||
									m_targetFpProductCode.equalsIgnoreCase("SQ")||
									m_targetFpProductCode.equalsIgnoreCase("SY")||
									m_targetFpProductCode.equalsIgnoreCase("UD"))&&collectorInstallationId!=null)
							{// agent based products with a collector installation:
								// only agent based tasks (by application /server or instance) are checked in the controller
								Installation installation = new Installation(Integer.parseInt(collectorInstallationId));
								String agentKey; 
								// Per-instance installations key the agent by collector
								// installation and instance id; others by collector installation
								// alone.
								if (installation.isPerInstance())
								{
									AgentKeyCreator creator =
											AgentKeyCreator.getKeyCreator(collectorInstallationId, instanceId);
									agentKey = creator.getAgentKey();
									
								}
								else
								{
									AgentKeyCreator creator =
											AgentKeyCreator.getKeyCreator(collectorInstallationId, null);					
									agentKey = creator.getAgentKey();
								}
								// Non-agent installations skip the controller check and always
								// run.
								if (installation.isAgent())
								{// if not agent - it's jdbc, we let it run
									TaskParameters taskParameters = new TaskParameters();
									taskParameters.addServer(serverName);
									taskParameters.addAgentId(agentKey);
									boolean canRun = Controller.getInstance().canRun("LoadSpecificInstanceData",taskParameters);
									if (!canRun)
									{
										// A refusal skips only this instance; the rest of the rows
										// are still processed.
										continue;
									}
								}
							}
						}
						else
						{
							sendRequest2InfraFp = true;

						}

						logger.log(Level.FINER,"-1","new product request is created for: install - "+fpInstallationId+ " product - "+product+" server - "+serverName, null,null, null,null,null,Integer.parseInt(instanceId),null,false);


						// Routed through the protected factory method so a subclass can supply its
						// own requestor.
						ProductRequestor productReq = getProductRequestor(instanceId, fpInstallationId, product, tech, serverName, instanceName, sendRequest2InfraFp);
						 
						/* Add the current task to tasks list */
						String taskKey = instanceId + "-" + fpInstallationId + "-" + technology + "-" + product + "-" + j;
						tasksGroup.addTask(taskKey, productReq);
					 }
				 }
			 }
		}

	/**
	 * A protected method for creating product requestors.
	 */
	protected ProductRequestor getProductRequestor(String instanceId,
	                                             String fpInstallationId,
	                                             String product,
	                                             String tech,
	                                             String serverName,
	                                             String instanceName,
	                                             boolean sendRequest2InfraFp)
	{
		// The instance id string is parsed here, so a non-numeric id throws NumberFormatException
		// before any requestor exists.
		return PWProductRequestor.productRequestorFactory(Integer.parseInt(instanceId), fpInstallationId, product, tech, serverName, instanceName, m_alarmId,m_threadGroup,m_jobGroup,m_timeout,sendRequest2InfraFp);
	}
	
	private void getTasksJobHistories()
	{
		int loadNum = 0;

		    // Blocks until every task in the group has finished, so the status read below is
		    // final.
		    tasksGroup.waitForTasks();

			Iterator<SchedulerTask> tasks = tasksGroup.getTaskIterator();
			while(tasks.hasNext())
			{
			    ProductRequestor productReq = (ProductRequestor)tasks.next();

			    // With several tasks each id is overwritten, so okJobHistoryId and badJobHistoryId
			    // end up holding the last ok and last failed task in iteration order.
			    if(productReq.isAllEndedOk())
			    {
			    	okJobHistoryId = productReq.getJobHistoryID();
			    }
			    else
			    {
			    	badJobHistoryId = productReq.getJobHistoryID();
			    }

			    loadNum++;
			}

			tasks = null;

			logger.finer("results of products are: number of loads="+loadNum+" okJobHistoryId="+okJobHistoryId+",badJobHistoryId="+badJobHistoryId);

	}

	@Override
	protected void preProcessRun() throws PssInternalException
	{
		try
		{
			// A failure here is only logged, leaving the code null, so the controller is then
			// asked about "null/FP".
			m_targetFpProductCode = Scheduler.getAlarmTargetFpProductCode(m_alarmId);
		} catch (Throwable e)
		{
			logger.log(Level.SEVERE, "2000017", null, null, e);
		}
		TaskParameters taskParameters = new TaskParameters();
		taskParameters.addProduct(m_targetFpProductCode + "/FP");
		// The target Focal Point must pass the integrity check; otherwise an InfraException is
		// thrown and the base pre-processing is not reached.
		boolean canRun = Controller.getInstance().canRun("LoadProcessIntegrity",taskParameters);
		if (!canRun)
		{
			logger.info("2000089", "Focal Point (procudt code: " + m_targetFpProductCode + ") is down, the PW scheduler skip this task alarm id(" + this.m_alarmId + ")", new Object[] { m_targetFpProductCode, Integer.valueOf(this.m_alarmId) });
			throw new InfraException(null,m_targetFpProductCode + " Focal Point is down or PMDB is down");
		}
		super.preProcessRun();
	}
	
	@Override
	public void runTask()
	{
		String technology = null;
		String productCode = null;
		boolean isSdk = false;

		okJobHistoryId = 0;
		badJobHistoryId = 0;
		try
		{
		    // The first alarm parameter is taken as the technology; an empty list fails here and
		    // goes to the catch block.
		    List<String> params = Scheduler.getAlarmParameters(m_alarmId);
		    productCode =  Scheduler.getAlarmProductCode(m_alarmId);
			
			technology = params.get(0);
			
			// Runs before the running-alarm check, so the database is queried even when the run is
			// then skipped.
			isSdk = getIsSdk(technology);

			// The alarm id is still listed because an earlier run of this alarm has not yet
			// removed it, so this run returns without loading.
			if (runningTasks.contains(new Integer(this.m_alarmId)))
			{
				logger.fine("Load for " + technology + " is still running...");
				return;
			}

			runningTasks.add(new Integer(this.m_alarmId));

			schedulerFunction(technology,productCode, isSdk);
			
			// The id is also removed in the catch block, so a failed load does not block later
			// runs of this alarm.
			runningTasks.remove(new Integer(this.m_alarmId));
		}
		catch(Throwable e)
		{

			logger.log(Level.SEVERE, "2000017", null, null, e);
			try
			{
			    // Any failure is recorded as a failed MANAGER LOAD job history with no instance;
			    // errors while recording it are ignored.
			    defaultJh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE, "MANAGER","LOAD");
			    defaultJh.updateJobFailed(e.getMessage());
			}catch(Throwable t){
			    //do nothing
			}

			runningTasks.remove(new Integer(this.m_alarmId));
		}
	}

	/**
	 * Uses a "pw" pool connection, freeing it and releasing the manager on both the normal path
	 * and the SQLException path before rethrowing.
	 */
	private boolean getIsSdk(String technology) throws SQLException, ConnectionPoolException
	{
		PreparedStatement pstmt = null;
		String technologyType = null;
		ConnectionManager connectionManager = null;
		Connection con = null;

		try
		{
			connectionManager = ConnectionManager.getInstance();
			con = connectionManager.getConnection("pw");
			pstmt = con.prepareStatement(SELECT_IS_SDK);
			pstmt.setString(1, technology);
			ResultSet rset = pstmt.executeQuery();
			if(rset.next())
			{
				technologyType = rset.getString(1);
			}
			pstmt.close();
			connectionManager.freeConnection("pw",con);
			connectionManager.release();

			// The match is exact and case-sensitive: a missing row, a null type or any value other
			// than "SD" gives false.
			if(technologyType==null || !technologyType.equals("SD")) {
				return false;
			}
			else {
				return true;
			}
		}
		catch (SQLException sqle)
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			connectionManager.freeConnection("pw",con);
			connectionManager.release();
			throw sqle;
		}
	}
}
