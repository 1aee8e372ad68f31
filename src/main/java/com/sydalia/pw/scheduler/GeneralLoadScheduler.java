package com.sydalia.pw.scheduler;

import com.sydalia.pw.loader.RowSetsHandler;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.dbms.jobHistory.JobHistory;
import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.agents.AgentKeyCreator;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.db.Installation;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class handles the general load scheduling for collected data. This scheduler gets the instances for the
 * configured predefined query and, for each instance scheduled to run, creates a general load request task.
 */
public class GeneralLoadScheduler extends ReusableTask{

    /**
     * Column names read from each row returned by the predefined query; a row missing one of them
     * yields null for that value.
     */
    private static final String INSTALL_ID = "INSTALLATION_ID";
    private static final String INSTANCE_ID = "INSTANCE_ID";
    private static final String COLLECTOR_INSTALLATION_ID = "COLLECTOR_INSTALLATION_ID";
    private static final String SERVER_NAME = "SERVER_NAME";

    private SchedulerTaskGroup m_tasksGroup = null;

    private Connection m_conn = null;
    private JobHistory m_defaultJh = null;
    private long jhId = 0;
    private String m_targetFpProductCode = null;

    public GeneralLoadScheduler (int weekday, int hour, int mintues, int seconds,String timeUnits,
										   int numUnits, int alarmId, String threadGroup, int timeout)
    {
        super(weekday,hour,mintues,seconds,timeUnits, numUnits,alarmId,threadGroup, timeout);
    }


    /*
     * this method will do the requests for a load for each instance
     */
    public void instanceRequestor() throws Exception
    {
    	//create a new group of tasks
        m_tasksGroup = new SchedulerTaskGroup();
        
        //the initial job id is 0
    	jhId = 0;
    	
        //Create a general JH for this task
        m_defaultJh = m_jobGroup.getNewJobHistory(JobHistory.NO_INSTANCE,"MANAGER","LOAD");
        
        //preparing to get the instances 
        QueriesBuilder qb = new QueriesBuilder("pw",true);
        // Alarm parameters are positional, so their order must match the four items listed in the
        // exception text below.
        List<String> params = Scheduler.getAlarmParameters(m_alarmId);
        // the first parameter is the communication message code of the load
        
        if (params.size() < 4)
        {
            throw new InfraException(null,
            		"Not enough parameters sent to general loader the parameters should be: " +
            		"1. The communication message code " +
            		"2. The query name in in_pw_predefined_queries that will return the installations id's " +
            		"3. Class name that implements GeneralLoadParams that builds an JDOM with the load parameters " +
            		"4. If the class should invoke the loader (true) or not (false)");
        }
        
        String loaderMessageCode = params.get(0);
        String queryToRun = params.get(1);
        String className = params.get(2);
        String invokeLoader = params.get(3);
        
        // The query name doubles as the request id, so the answer holds one rowset per request
        // added here.
        qb.addPreDefinedRequest(queryToRun,queryToRun,"ps_pw_predefined_queries.xml",null,null,null);
        Document doc = qb.runRequestInFocal();
        RowSetsHandler answer = new RowSetsHandler(doc);

        //getting the row sets results
        List<Element> rowSets = answer.getRowSets();
        
        // Loaded once per run and shared by every row, so per-instance intervals reflect the state
        // at the start of the run.
        Document instancesDoc = SchedulerInstancesManager.getInstances("PW","PW",m_alarmId);
        
        for (int i = 0; i < rowSets.size(); i++)
        {
        	//get the rows of the current rowset
            List<Element> rows = answer.getRows(i);
            // A rowset with no rows is skipped instead of failing the whole run.
            if (rows == null)
            {
                continue;
            }
            for (int j = 0; j < rows.size(); j++)
            {
                Element rowElement = rows.get(j);
                //the instance details columns
                String installationId = rowElement.getChildText(INSTALL_ID);
                String instanceId = rowElement.getChildText(INSTANCE_ID);
                String collectorInstallationId = rowElement.getChildText(COLLECTOR_INSTALLATION_ID);
                String serverName = rowElement.getChildText(SERVER_NAME);
                
                //check if the instance is scheduled to run now
                int instanceInterval = SchedulerInstancesManager.getInstanceInterval(instancesDoc,Integer.valueOf(instanceId).intValue());
                // The instance runs on every interval-th execution, counting from one: with
                // interval 3 it runs when m_runsTime is 2, 5, 8 and so on. An interval of -1 means
                // the instance has no schedule for this alarm, and it is tested first so that -1
                // is never used as the divisor.
                if ( instanceInterval == -1 || (((m_runsTime + 1) % instanceInterval) != 0))
                {
                	m_logger.log(Level.FINE,null,"Not sending " + loaderMessageCode + " request to: " 
                										+ instanceId + "-" + installationId + " because the instance " +
                												"is not scheduled to run.\nInstance interval: "+ instanceInterval + " Process execution times: " +m_runsTime,
                																null,null,null,null,null,Integer.parseInt(instanceId),null,false);
                	continue;	
                }
                
                //check if this is an agent or agentless installation
                
                if (m_targetFpProductCode.equalsIgnoreCase("OR") || m_targetFpProductCode.equalsIgnoreCase("SQ") ||
                		m_targetFpProductCode.equalsIgnoreCase("SY") || m_targetFpProductCode.equalsIgnoreCase("UD") )
                {
                	// The agent check applies only to these product codes and only when the row
                	// names a collector installation; every other row is always requested.
                	if (collectorInstallationId !=null)
                	{
                		Installation installation = new Installation(Integer.parseInt(collectorInstallationId));
                	
                		String agentKey;
                		//check if installed per instance
                		if (installation.isPerInstance())
                		{
                			// A per-instance installation gets one key per instance, otherwise a
                			// single key is shared by all instances of the collector.
                			agentKey = AgentKeyCreator.getKeyCreator(collectorInstallationId,instanceId).getAgentKey();
                		}
                		else
                		{
                			agentKey = AgentKeyCreator.getKeyCreator(collectorInstallationId,null).getAgentKey();
                		}
                	
                		if (installation.isAgent())
                		{
                			TaskParameters taskParameters = new TaskParameters();
                			taskParameters.addServer(serverName);
                			taskParameters.addAgentId(agentKey);
                			
                			// Only agent installations are gated by the controller; agentless ones
                			// are always requested.
                			if (Controller.getInstance().canRun("LoadSpecificInstanceData",taskParameters)==false)
                			{
                				// the controller does not allow loading this instance now,
                				// so this instance is skipped until the next run
                				continue;
                			}
                		}
                	}
                }
                //create the task for this instance
                GeneralLoadReq glr = new GeneralLoadReq(m_conn,loaderMessageCode,installationId,instanceId,className, BooleanUtil.convertBooleanStringToBoolean(invokeLoader),
                			rowElement,m_jobGroup,m_alarmId,m_threadGroup,m_timeout);
                //add the new task
                m_tasksGroup.addTask(m_alarmId+"-"+installationId+"-"+instanceId+"-"+j,glr);
            }
        }
    }

    /**
     * Reduces all load results to one job history id: the first valid id if all loads succeeded,
     * otherwise the id of the last failure, or -1 if that failure had no valid id. For example,
     * results (ok 5, failed 7, ok 9) give 7, and (ok 5, failed 0) give -1.
     */
    private void getTasksJobHistories()
    {
    	int jobsNum=0;
    	
    	//wait for all the load tasks to finish
        m_tasksGroup.waitForTasks();

        //get the iterator of all tasks scheduled
        Iterator<SchedulerTask> tasks = m_tasksGroup.getTaskIterator();

        while (tasks.hasNext())
        {
            // Every task in the group is a GeneralLoadReq, because instanceRequestor adds no other
            // kind.
            GeneralLoadReq glr = (GeneralLoadReq)tasks.next();
            //get the job history id of the load request
            long generalJhId = glr.getJhId();
            
            if (glr.getAllEndedOk())
            {
                // Keeps the first successful id only while no failure has been recorded, so a
                // later success never hides an earlier failure.
                if (generalJhId > 0 && jhId == 0)
                {
                    jhId = generalJhId;
                }
            }
            else if (generalJhId > 0)
            {
                jhId = generalJhId;
            }
            else
            {
                // load failed without a valid job id
                jhId = -1;
            }
            //counting
            jobsNum++;
            
        }
        
        //log the final results
        m_logger.finer("results of general load scheduler are: number of loads=" + jobsNum +" job history= " +jhId);
    }

	
    @Override
    protected void preProcessRun() throws SchedulerException, PssInternalException {
    	
    	//getting the alarm target fp product code
    	try
        {
    		// A failure here is only logged, which leaves the product code null and makes the
    		// integrity check ask about "null/FP".
    		m_targetFpProductCode = Scheduler.getAlarmTargetFpProductCode(m_alarmId);
        }
		catch (Throwable e)
		{
			m_logger.log(Level.SEVERE, "2000017", null, null, e);
		}
		
		//we need to check if the focal point's down
        TaskParameters taskParameters = new TaskParameters();
        taskParameters.addProduct(m_targetFpProductCode + "/FP");
        // Throwing before super.preProcessRun stops this run entirely when the focal point is
        // reported down.
        if (Controller.getInstance().canRun("LoadProcessIntegrity",taskParameters) == false)
        {
            m_logger.info("2000089", "Focal Point (procudt code: " + m_targetFpProductCode+ ") is down, the PMDB scheduler skips this task alarm id (" + m_alarmId +")", new Object[]{m_targetFpProductCode,m_alarmId});
            throw new InfraException(null,m_targetFpProductCode+" Focal Point is down or PMDB"+
            		" is down");
        }

        super.preProcessRun();
    }
	
	
    @Override
    public void runTask()
    {
        ConnectionManager cm = null;
        String errorMessage = null;
        m_defaultJh = null;
        try
        {
            cm = ConnectionManager.getInstance();
            // Held for the whole run and passed to every load task, so it is freed only after all
            // tasks have finished.
            m_conn = cm.getConnection("pw");

            // request a load for each instance
            instanceRequestor();

            // wait for the load tasks and collect their job histories
            getTasksJobHistories();
        }
        catch (Exception e)
        {
            // collect the job histories of the tasks created so far
            if (m_tasksGroup != null)
            {
                getTasksJobHistories();
            }

            // build error message
            errorMessage = e.getMessage();
            m_logger.log(Level.SEVERE, "2000033", null, new Object[] { new Integer(m_alarmId) }, e);
        }

        try
        {
            // Stays null when creating the job history itself failed, and then no status is
            // written.
            if (m_defaultJh != null)
            {
                // An exception takes priority over load results, and a load with no valid id fails
                // the job even though no exception was thrown.
                if (errorMessage != null)
                {
                    m_defaultJh.updateJobFailed(errorMessage);
                }
                else if (jhId == -1)
                {
                    m_defaultJh.updateJobFailed("Loader for exec didn't return a valid job id");
                }
                else
                {
                    m_defaultJh.finishJob();
                }
            }
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, "2000034", null, new Object[] { new Integer(m_alarmId) }, e);
        }


        // cleanup
        if (cm != null)
        {
            // Runs even when the job history update fails, because that failure is caught above.
            cm.freeConnection(m_conn);
            cm.release();
        }
    }
	
	public static void main(String[] args)
	{

	}
}
