package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.AgentOperationStatus;
import com.sydalia.infra.agents.core.operation.FactoryAgentOperation;
import com.sydalia.infra.agents.core.tasks.ServerAgents;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * group of agents and their request to run in a group
 * order of groups on start (reversed on stop):
 *  - proxies
 *  - basic agents
 *  - pw agents
 *  - focals
 *  - all others
 *  - alertpoints
 */
public class AgentsGroups
{
	private LinkedList<? extends AgentWithStatus> m_agents;
	private String m_command;
	private LinkedList<LinkedList<AgentsGroupItem>> m_groups = new LinkedList<LinkedList<AgentsGroupItem>>();
	private Iterator<LinkedList<AgentsGroupItem>> m_groupsIterator;
	private GuiApiProgress m_guiApi;
	private boolean m_useController;
	
	/**
	 * constructor
	 * @param agents - list of agents to use
	 * @param command - command to use for the agents
	 * @param guiApi - is done, is canceled to use.
	 * @param useController - true to skip agents whose server is not ok
	 * @throws PssInternalException
	 */
	public AgentsGroups(LinkedList<? extends AgentWithStatus> agents, String command, GuiApiProgress guiApi, boolean useController) throws PssInternalException
	{
		m_agents = agents;
		m_command = command;
		m_guiApi = guiApi;
		m_useController = useController;
		
		// createGroups() removes every agent it picks from the caller's list, so the list passed
		// in ends up holding only the agents that were not grouped.
		createGroups();
		m_groupsIterator = m_groups.iterator();
	}
	
	/**
	 * create the groups for run
	 * @throws PssInternalException
	 */
	private void createGroups() throws PssInternalException 
	{
		if (m_command.equals("start"))
		{
			addProxies();
			addBasicAgents(); 
			addPw();
			addFocals();
			addAllOthers();
			addAlertPoints();
		}	
		else if (m_command.equals("stop"))
		{
			// On stop, the groups are built in start order, so proxies and PW agents are picked
			// before the focals take the remaining FP agents; the group order is then reversed.
			addProxies();
			addBasicAgents();
			addPw();
			addFocals();
			addAllOthers();
			addAlertPoints();
			Collections.reverse(m_groups);
		}	
		else
		{
			// Commands other than start and stop send every agent in one concurrent group.
			addAll();
		}
	}
	
	/**
	 * add all agents as one group
	 * @throws PssInternalException
	 */
	private void addAll() throws PssInternalException 
	{
		LinkedList<AgentsGroupItem> agents = getAgents(null, null, false);
		addGroup(agents);
	}

	/**
	 * add other agents as one group
	 * @throws PssInternalException
	 */
	private void addAllOthers() throws PssInternalException 
	{
		LinkedList<AgentsGroupItem> agents = getAgents(null, null, true);
		addGroup(agents);
	}
	
	/**
	 * add alert-points as one group
	 * @throws PssInternalException
	 */
	private void addAlertPoints() throws PssInternalException 
	{
		LinkedList<AgentsGroupItem> agents = getAgents("PU", "PUPNT", false);
		addGroup(agents);
	}
	
	/**
	 * add focals as one group
	 * @throws PssInternalException
	 */
	private void addFocals() throws PssInternalException 
	{
		LinkedList<AgentsGroupItem> agents = getAgents(null, "FP", false);
		addGroup(agents);
	}
	
	/**
	 * add PW agents as one group
	 * @throws PssInternalException
	 */
	private void addPw() throws PssInternalException 
	{
		// Selects FP installations with product PW; the check is inline because getAgents matches
		// installation and product codes exactly, with no separate combination rule for this case.
		LinkedList<AgentsGroupItem> selectedAgents = new LinkedList<AgentsGroupItem>();

		for (Iterator<? extends AgentWithStatus> agents = m_agents.iterator(); agents.hasNext();)
		{
			AgentWithStatus agent = agents.next();
			if (!agent.getInstallationCode().equals("FP"))
			{
				continue;
			}
			
			if (!agent.getProductCode().equals("PW"))
			{
				continue;
			}
			
			agents.remove();

			AgentOperation operation = new FactoryAgentOperation().produce(m_command);
			addGroupAgentItem(selectedAgents, agent, operation, true);
		}
		
		addGroup(selectedAgents);
	}
	
	/**
	 * add basic agents, each with group of its own
	 * @throws PssInternalException
	 */
	private void addBasicAgents() throws PssInternalException 
	{
		// Basic agents and proxies each run alone, one group after another. Their items were
		// already permission-checked inside getAgents, so false here avoids checking them a second
		// time.
		LinkedList<AgentsGroupItem> agents = getAgents("IN", "INBA", false);
		for (AgentsGroupItem item : agents)
		{
			LinkedList<AgentsGroupItem> group = new LinkedList<AgentsGroupItem>();
			addGroupAgentItem(group, item.getAgent(), item.getRequest(), false);
			addGroup(group);
		}
	}
	
	/**
	 * add proxies, each with group of its own
	 * @throws PssInternalException
	 */
	private void addProxies() throws PssInternalException 
	{
		LinkedList<AgentsGroupItem> agents = getAgents("IN", "FP", false);
		for (AgentsGroupItem item : agents)
		{
			LinkedList<AgentsGroupItem> group = new LinkedList<AgentsGroupItem>();
			addGroupAgentItem(group, item.getAgent(), item.getRequest(), false);
			addGroup(group);
		}
	}
	
	/**
	 * add group of agents to the list of groups
	 * @param group - group of agents to add
	 */
	private void addGroup(LinkedList<AgentsGroupItem> group) 
	{
		// Empty groups are dropped, so hasMoreGroups() never yields a group with no items.
		if (group.size() > 0)
		{
			m_groups.add(group);
		}
	}
	
	/**
	 * get list of agents that matches productCode and installationCode
	 * @param productCode - code of product to match. if null - not considered.
	 * @param installationCode - code of installation to match.  if null - not considered. 
	 * @param others - if true: exclude the installation codes INBA, PUPNT and FP
	 * @return list of agents that fits criteria
	 * @throws PssInternalException
	 */
	private LinkedList<AgentsGroupItem> getAgents(String productCode, String installationCode, boolean others) throws PssInternalException
	{
		LinkedList<AgentsGroupItem> selectedAgents = new LinkedList<AgentsGroupItem>();
		
		for (Iterator<? extends AgentWithStatus> agents = m_agents.iterator(); agents.hasNext();)
		{
			AgentWithStatus agent = agents.next();
			if (!isSelected(agent, productCode, installationCode, others))
			{
				continue;
			}
			
			agents.remove();
			// A new operation is produced for every agent, so no two items share an operation
			// instance.
			AgentOperation operation = new FactoryAgentOperation().produce(m_command);
			addGroupAgentItem(selectedAgents, agent, operation, true);
		}
		
		return selectedAgents;
	}
	
	/**
	 * add agent and its request as item to the group of item. 
	 * based on security settings: if user is not allowed to do operation to the agent instead of request will be used operation status.
	 * when using the controller: if server is not ok skip the item
	 * @param group - group to add the item to
	 * @param agent - agent
	 * @param operation - operation agent
	 * @param verifyAllowed - true to check with user axes: use operation status if not allowed
	 * @throws PssInternalException
	 */
	private void addGroupAgentItem(LinkedList<AgentsGroupItem> group, AgentWithStatus agent, AgentOperation operation, boolean verifyAllowed) throws PssInternalException 
	{
		if (m_useController)
		{
			// When the server is not OK the agent is dropped entirely. It has already been removed
			// from m_agents, so it appears in no group.
			if (!ServerAgents.isServerOk(agent.getServer().getId()))
			{
				return;
			}
		}
		
		if (verifyAllowed)
		{
			if (!agent.isAllowed(operation, m_guiApi, true, null))
			{
				// When the user is not allowed to run the operation on this agent, a status
				// operation takes its place and the agent still stays in the group.
				operation = new AgentOperationStatus();
			}
		}
		
		AgentsGroupItem item = new AgentsGroupItem(agent, operation);
		group.add(item);
	}
	
	/**
	 * check if the agent should be added to the list of agents
	 * @param agent - agent to check
	 * @param productCode - product code or null ignored
	 * @param installationCode - installation code or null ignored
	 * @param others - if true:  insure the agent is not basic, alert point or focal
	 * @return true - add the agent to the list
	 */
	private boolean isSelected(AgentWithStatus agent, String productCode, String installationCode, boolean others) 
	{
		// With others set, productCode and installationCode are ignored; only the INBA, PUPNT and
		// FP installation codes are excluded.
		if (others)
		{
			if (agent.getInstallationCode().equals("INBA"))
			{
				return false;
			}

			if (agent.getInstallationCode().equals("PUPNT"))
			{
				return false;
			}

			if (agent.getInstallationCode().equals("FP"))
			{
				return false;
			}
		}
		else
		{
			if (productCode != null)
			{
				if (!agent.getProductCode().equals(productCode))
				{
					return false;
				}
			}
			
			if (installationCode != null)
			{
				if (!agent.getInstallationCode().equals(installationCode))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * check if there are more groups to handle
	 * @return true - handle the next group
	 */
	public boolean hasMoreGroups()
	{
		return m_groupsIterator.hasNext();
	}
	
	/**
	 * get the next group of agents
	 * @return the next group
	 */
	public LinkedList<AgentsGroupItem> getNextGroup()
	{
		return m_groupsIterator.next();
	}
}
