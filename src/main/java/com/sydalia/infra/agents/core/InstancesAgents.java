package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * instance with its related agents.
 */
public class InstancesAgents
{
	/**
	 * An agent related to several instances appears in each of their lists.
	 */
	private HashMap<Integer, LinkedList<AgentWithStatus>> m_instancesAgents = new HashMap<Integer, LinkedList<AgentWithStatus>>();
	
	/**
	 * constructor
	 * @param agents - list of agents to examine
	 * @throws PssInternalException
	 */
	public InstancesAgents(Collection<? extends AgentWithStatus> agents) throws PssInternalException
	{
		for (AgentWithStatus agent : agents)
		{
			loadAgentInstances(agent);
		}
	}

	/**
	 * load all related instances of the agent.
	 * @param agent - agent to load related instanced for.
	 * @throws PssInternalException
	 */
	private void loadAgentInstances(AgentWithStatus agent) throws PssInternalException
	{
		for (int instanceId : agent.getRelatedInstancesIds())
		{
			LinkedList<AgentWithStatus> agents = m_instancesAgents.get(instanceId);
			
			if (agents == null)
			{
				agents = new LinkedList<AgentWithStatus>();
				m_instancesAgents.put(instanceId, agents);
			}
			agents.add(agent);
		}
	}
	
	/**
	 * update environment for all agents
	 * @throws PssInternalException
	 */
	public void updateAgents() throws PssInternalException 
	{
		I3DbResultSetQuery query = new I3DbResultSetQuery("GetAgentsEnvironments", "in_agents.xml");
		
		try
		{
			Parameters row;
			
			while ((row = query.getNextRow()) != null)
			{
				updateAgents(row);
			}
		}
		finally
		{
			// free() runs in finally so the query is released even if updating a row throws.
			query.free();
		}
	}
	
	/**
	 * update environment of related agents
	 * @param row - contains: instance id, environment name
	 * @throws PssInternalException
	 */
	private void updateAgents(Parameters row) throws PssInternalException 
	{
		Integer instanceId = row.getParameterValueAsInteger("INSTANCE_ID", true);
		String environmentName = row.getParameterValue("ENVIRONMENT_NAME", true);
		LinkedList<AgentWithStatus> agents = m_instancesAgents.get(instanceId);
		
		// Instances that no agent in this set is related to are skipped.
		if (agents == null)
		{
			return;
		}
		
		for (AgentWithStatus agent : agents)	
		{
			// An agent listed under several instances is updated once for each matching row.
			agent.setAdditionalEnvironment(environmentName);
		}
	}	
}
