package com.sydalia.infra.agents.core;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperationIvp;
import com.sydalia.infra.agents.core.response.AgentResponseIvp;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.taskpools.RunnableListItem;

/**
 * class to handle IVP for one agent
 */
public class AgentsIvpWorker extends RunnableListItem
{
	private AgentWithStatus m_agent;
	private AgentResponseIvp m_response;
		
	/**
	 * constructor
	 * @param agent - the agent
	 */
	public AgentsIvpWorker(AgentWithStatus agent)
	{
		m_agent = agent;
	}

	/**
	 * do work, called by main method
	 */
	@Override
	protected void doWork() throws Exception
	{
		AgentOperationIvp operation = new AgentOperationIvp();
		// The response is cast to AgentResponseIvp, so handleRequest must return that type for an
		// IVP operation.
		m_response = (AgentResponseIvp)m_agent.handleRequest(operation, null, null);
		
		Throwable e = m_response.getResultError();
		if (e != null)
		{
			// Turning a result error into an exception marks the worker as failed, and AgentsIvp
			// then reports the agent under errors.
			throw new InfraException(e, "error in ivp");
		}
	}

	/**
	 * get the agent
	 * @return the agent
	 */
	public AgentWithStatus getAgent()
	{
		return m_agent;
	}

	/**
	 * get the response
	 * @return the m_response
	 */
	public AgentResponseIvp getResponse()
	{
		return m_response;
	}
}
