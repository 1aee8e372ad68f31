/*
 * Base for analyzers that run on the main side. It keeps its own copy of the agent, because the
 * base class field is private, and exposes it to subclasses.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.analyzer.AnalyzerSettings;

public abstract class AbstractLocalIvpAnalyzer extends AbstractIvpAnalyzer
{
	private AgentWithStatus m_agent;

	@Override
	public void initialize(AgentWithStatus agent, AnalyzerSettings settings, boolean isFromRemote)
	{
		super.initialize(agent, settings, isFromRemote);
		m_agent = agent;
	}

	protected AgentWithStatus getAgent()
	{
		return m_agent;
	}
}
