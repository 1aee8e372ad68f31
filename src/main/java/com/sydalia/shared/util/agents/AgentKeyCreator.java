/*
 * Builds the lookup key for an agent from an installation id, plus an instance id for per-instance
 * agents, by filling a Parameters set and letting AgentWithStatus or AgentPerInstance format it.
 * The key is fixed at construction, and getAgent loads the agent that matches it.
 */
package com.sydalia.shared.util.agents;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class AgentKeyCreator {
	private String m_key;
	
	public AgentKeyCreator(int installationId) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("INSTALLATION_ID", installationId);
		m_key = AgentWithStatus.getKey(parameters);
	}

	public AgentKeyCreator(int installationId, int instanceId) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("INSTALLATION_ID", installationId);
		parameters.setParameter("INSTANCE_ID", instanceId);
		m_key = AgentPerInstance.getKey(parameters);
	}

	public String getAgentKey() {
		return m_key;
	}
	
	/**
	 * Reloads all agents on each call; nothing is cached between calls.
	 */
	public AgentWithStatus getAgent() throws PssInternalException {
		Agents agents = new Agents();
		agents.loadAll(true, false);
		return agents.getAgent(m_key, true);
	}

	/**
	 * A null instanceId selects the installation-only key; text that is not numeric makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static AgentKeyCreator getKeyCreator(String installationId, String instanceId) throws PssInternalException {
		AgentKeyCreator key;
		if (instanceId == null) {
			key = new AgentKeyCreator(Integer.parseInt(installationId));
		} else {
			key = new AgentKeyCreator(Integer.parseInt(installationId), Integer.parseInt(instanceId));
		}
		return key;
	}
}
