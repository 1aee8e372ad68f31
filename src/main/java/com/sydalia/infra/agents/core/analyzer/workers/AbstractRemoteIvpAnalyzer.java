/*
 * Base for analyzers whose work runs in analyzeOnLocalMachine on the agent side. On the main side
 * analyzeOnMain is a final no-op, so IvpFactory only sends their settings.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.analyzer.AnalyzerSettings;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class AbstractRemoteIvpAnalyzer extends AbstractIvpAnalyzer
{
	private AgentVirtual m_agent;

	public abstract void analyzeOnLocalMachine() throws PssInternalException;

	@Override
	public void initialize(AgentWithStatus agent, AnalyzerSettings settings, boolean isFromRemote)
	{
		super.initialize(agent, settings, isFromRemote);
		// The agent is cast to AgentVirtual only when the analyzer is built from a remote request;
		// otherwise getAgent returns null.
		if (isFromRemote)
		{
			m_agent = (AgentVirtual) agent;
		}
	}

	protected AgentVirtual getAgent()
	{
		return m_agent;
	}

	@Override
	protected final void analyzeOnMain() throws PssInternalException
	{
		// do nothing
	}

}
