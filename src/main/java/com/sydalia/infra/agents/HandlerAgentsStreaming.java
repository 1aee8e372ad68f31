/*
 * Maps the agents list request and the filtered column list request to their classes, in a handler
 * that reports itself as streaming.
 */
package com.sydalia.infra.agents;

import com.sydalia.infra.agents.requests.RequestGetAgents;
import com.sydalia.infra.agents.requests.RequestGetColumnFiltered;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerAgentsStreaming extends Handler
{
  public static final String SERVICE_ID = "in-agents-streaming";

		
	public HandlerAgentsStreaming() throws PssInternalException
	{
		super();
	}

	
	/**
	 * Always true; this flag and the request table are the only differences from the simple
	 * handler shown here.
	 */
	public boolean isStreamingMode()
	{
		return true;
	}
	
	
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType("get-agents", RequestGetAgents.class);
		addRequestType("get-column-list", RequestGetColumnFiltered.class);
	}


}
