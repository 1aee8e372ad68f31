package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;

/**
 * contains one agent and it's request
 */
public class AgentsGroupItem
{
	private AgentWithStatus m_agent;
	private AgentOperation m_request;

	/**
	 * constructor
	 * @param agent - agent
	 * @param request - request
	 */
	public AgentsGroupItem(AgentWithStatus agent, AgentOperation request)
	{
		m_agent = agent;
		m_request = request;
	}

	/**
	 * getter for the agent
	 * @return the agent
	 */
	public AgentWithStatus getAgent()
	{
		return m_agent;
	}

	/**
	 * getter for the request
	 * @return the m_request
	 */
	public AgentOperation getRequest()
	{
		return m_request; 
	}
}
