/*
 * Chooses the concrete agent class for a parameter row, initializes it, and computes the row's
 * key. The tests run in a fixed order and the first match wins, with per-server as the fallback.
 */
package com.sydalia.infra.agents.core.agent;

import com.sydalia.infra.agents.core.AgentsLoadData;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class FactoryAgent 
{
	public AgentWithStatus produce (Parameters row, AgentsLoadData data) throws PssInternalException
	{
		AgentWithStatus agent;
		
		if (AgentI3FocalPoint.isI3FocalPoint (row))
			agent = new AgentI3FocalPoint ();
		else if (AgentBa.isBasicListener (row))
			agent = new AgentBa ();
		else if (AgentPerInstance.isPerInstance (row))
			agent = new AgentPerInstance ();
		else 
			agent = new AgentPerServer ();
		
		agent.initializeAgent (row, data);
		
		return (agent);
	}
	
	public String getKey (Parameters row) throws PssInternalException
	{
		String key;
		
		// Only per-instance rows get the instance id suffix in their key.
		if (AgentPerInstance.isPerInstance (row))
			key = AgentPerInstance.getKey (row);
		else 
			key = AgentWithStatus.getKey (row);
		
		return (key);
	}
}
