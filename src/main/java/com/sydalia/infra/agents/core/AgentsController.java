package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * contains controller (list of AgentController)
 * only one list of controllers is active at a time.
 */
public class AgentsController
{
	public static final String COMMAND = "command";
	public static final String POOL_ONLINE = "online-threads-pool-size";
	
	private LinkedList<AgentWithStatus> m_agents = new LinkedList<AgentWithStatus>();
	
	private String m_command;
	private GuiApiProgress m_guiApi;
	
	private Element m_request;
	private Element m_response;
	
	private Progress m_progress;
	
	private LinkedList<AgentController> m_controllers;
	
	private TaskPool m_taskPool;
	/**
	 * Monitor shared with every AgentController of the current group; they use it to wake
	 * waitForGroupThreads() early instead of letting it wait out the full timeout.
	 */
	private Object m_notification = new Object();
	private long m_notificationTimeout;
	
	private boolean m_useController;
	
	/**
	 * constructor
	 * @param request - request for each agent within the group
	 * @param response - response that will be filled on request method
	 * @param agents - list of agents to use
	 * @param guiApi - is done, is canceled to use.
	 * @param useControlller - true to skip agents whose server is not ok
	 * @throws PssInternalException
	 */
	public AgentsController(Element request, Element response, LinkedList<AgentWithStatus> agents, GuiApiProgress guiApi, boolean useControlller) throws PssInternalException
	{
		init(request, response, agents, guiApi, null, useControlller);
	}
	
	/**
	 * constructor
	 * @param command - command to use for the agents
	 * @param agents - list of agents to use
	 * @param useController - true to skip agents whose server is not ok
	 * @throws PssInternalException
	 */
	public AgentsController(LinkedList<AgentWithStatus> agents, String command, boolean useController) throws PssInternalException
	{
		init(null, null, agents, null, command, useController);
	}
	
	/**
	 * initialize the controller
	 * @param request - request for each agent within the group
	 * @param response - response that will be filled on request method
	 * @param agents - list of agents to use
	 * @param guiApi - is done, is canceled to use.
	 * @param command - command to use for the agents, or null to take it from the request
	 * @param useController - true to skip agents whose server is not ok
	 * @throws PssInternalException
	 */
	private void init(Element request, Element response, LinkedList<AgentWithStatus> agents, GuiApiProgress guiApi, String command, boolean useController) throws PssInternalException
	{
		m_useController = useController;
		
		m_agents 	= agents;
		m_guiApi	= guiApi;
		m_request 	= request;
		m_response 	= response;
		
		if (command != null)
		{
			m_command = command;			
		}
		else 
		{
			// request is dereferenced here, so the request-based constructor must always pass a
			// non-null request; the command-based constructor never reaches this branch.
			m_command = request.getChildText(COMMAND);		
		}
		
		// The empty-list and missing-command checks run after the fields are assigned but before
		// the task pool is created, so a rejected controller never starts threads.
		if (agents.size() <= 0)
		{
			throw new InfraException(null, "must provide at least one agent to control");
		}
		
		if (m_command == null)
		{
			throw new InfraException(null, "missing command element (" + COMMAND + ")");
		}
		
		// A pool is started for each controller; handleAgents() is the only place that stops it,
		// so an instance that is never run keeps its pool running.
		initTaskPool();
	}
	
	/**
	 * get task pool for the control over agent requests
	 * @param name - registry setting holding the pool size
	 * @return the created task pool
	 * @throws PssInternalException
	 */
	public static TaskPool createTaskPool(String name) throws PssInternalException 
	{
		// Pool size is read from the registry key under agents/settings named by the argument, for
		// example "online-threads-pool-size".
		int size = QuickRegistry.getValueInt("/registry/products/infrastructure/agents/settings/" + name);
		
		TaskPoolSettings settings = new TaskPoolSettings("agents", 0, size, 0);
		TaskPool pool = new TaskPool(settings);
		pool.start();
		
		return pool;
	}
	
	private void initTaskPool() throws PssInternalException 
	{
		m_taskPool = createTaskPool(POOL_ONLINE);
		String timeout = QuickRegistry.getValue("/registry/products/infrastructure/agents/settings/threads-wait-timeout-milliseconds");
		// Throws NumberFormatException when the registry value is missing or not a number; the
		// value is the longest single wait between status checks, in milliseconds.
		m_notificationTimeout = Long.parseLong(timeout);
	}
	
	/**
	 * start handle for each agent request group
	 * @throws PssInternalException
	 */
    public void handleAgents() throws PssInternalException
    {
		try
		{
			// Groups run strictly one after another; the next group starts only after every
			// controller of the current one has finished.
			handleAgentsWorker();
		}
		finally
		{
			// Stopping in finally releases the pool threads even when a group fails part way.
			m_taskPool.stop(0);
		}
    }
	
    /**
     * start handle for each agent request group
     * @throws PssInternalException
     */
    private void handleAgentsWorker() throws PssInternalException
    {
    	AgentsLogger.getLogger().finer("starting to handle agents");
    	
    	m_progress = new Progress(m_agents.size(), "agents handle");
    	GuiApiProgress.updateProgress(m_guiApi, m_progress);
    	
    	// Built before AgentsGroups because AgentsGroups removes the agents it places into groups
    	// from m_agents, leaving that list emptied as a side effect.
    	NonInfraAgentsServersDown serversDown = new NonInfraAgentsServersDown(m_agents, m_command);
    	AgentsGroups groups = new AgentsGroups(m_agents, m_command, m_guiApi, m_useController); 
    	while (groups.hasMoreGroups())
    	{
    		LinkedList<AgentsGroupItem> group = groups.getNextGroup();
    		
    		// Server status is checked again before each group, so a server that went down while
    		// an earlier group ran is noticed before the later groups use it.
    		serversDown.checkServersStatus(m_guiApi, group);
    		handleGroup(group, serversDown);
    	}
    	
    	m_progress.setCompleted();
    	GuiApiProgress.updateProgress(m_guiApi, m_progress);
    	AgentsLogger.getLogger().finer("handle agents done");
    }
    
    /**
     * handle group, list of agents to run at the same time
     * @param group - group of agents to handle
     * @param serversDown - map of not-operational agents
     * @throws PssInternalException
     */
    private void handleGroup(LinkedList<AgentsGroupItem> group, NonInfraAgentsServersDown serversDown) throws PssInternalException
    {
		startGroupThreads(group, serversDown);
		waitForGroupThreads();
    }
    
	/**
	 * start thread for each request in the group of requests
	 * @param group - group of agents
	 * @param serversDown - map of not-operational agents
	 * @throws PssInternalException
	 */
	private void startGroupThreads(LinkedList<AgentsGroupItem> group, NonInfraAgentsServersDown serversDown) throws PssInternalException 
	{
		// Replaced for each group; waitForGroupThreads() relies on this list holding only the
		// current group's controllers.
		m_controllers = new LinkedList<AgentController>();		
		for (AgentsGroupItem item : group)
		{
			AgentController controller = new AgentController(item.getAgent(), item.getRequest(), m_notification, m_request, serversDown);
			
			m_controllers.add(controller);
			m_taskPool.addTask(controller);
		}
	}
	
	/**
	 * wait till all threads finished
	 * @throws PssInternalException
	 */
	private void waitForGroupThreads() throws PssInternalException 
	{
		while (true)
		{
			checkThreadsStatus();
			// An empty group, or one whose controllers have all finished, leaves at once without
			// waiting.
			if (m_controllers.size() == 0)
			{
				break;
			}
			
			// A timed wait, so a notify sent before this thread starts waiting costs at most one
			// timeout rather than a hang.
			synchronized(m_notification)
			{
				try						
				{
					m_notification.wait(m_notificationTimeout);
				}
				catch (InterruptedException exception)
				{
					// do nothing
				}
			}
		}
	}
	
	/**
	 * check threads status
	 * @throws PssInternalException
	 */
	private void checkThreadsStatus() throws PssInternalException 
	{
		Iterator<AgentController> controllers = m_controllers.iterator();
		
		while (controllers.hasNext())
		{
			AgentController controller = controllers.next();
			
			if (!controller.isFinished())
			{
				continue;
			}
			
			// Removal goes through the iterator so the list can shrink while it is being walked;
			// each controller is handled exactly once.
			controllers.remove();
			handleFinishedController(controller);
		}
	}
	
	/**
	 * fill response for agent finished request
	 * @param controller - the finished controller
	 * @throws PssInternalException
	 */
	private void handleFinishedController(AgentController controller) throws PssInternalException 
	{
		// Commands built from a command string have no response element, so their results are not
		// collected and only progress is updated.
		if (m_response != null)
		{
			controller.addResponse(m_response);			
		}
		
		m_progress.addToCurrent(1, "agent handled");
    	GuiApiProgress.updateProgress(m_guiApi, m_progress);		
	}
}
