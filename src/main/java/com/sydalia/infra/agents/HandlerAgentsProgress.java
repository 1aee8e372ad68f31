/*
 * Maps the two progress-tracked agent request names, agent control initialisation and IVP, to
 * their request classes on top of the progress handler base.
 */
package com.sydalia.infra.agents;

import com.sydalia.infra.agents.requests.RequestAgentsIvp;
import com.sydalia.infra.agents.requests.RequestControlAgents;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class HandlerAgentsProgress extends ProgressHandler
{
  public static final String SERVICE_ID = "in-agents-progress";


	public HandlerAgentsProgress() throws PssInternalException
	{
		super();
	}

	
	/**
	 * Each string is the request name that the handler table binds to the class beside it.
	 */
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType("control-agents-init", RequestControlAgents.class);
	  addRequestType("agents-ivp", RequestAgentsIvp.class);
	}
	
}
