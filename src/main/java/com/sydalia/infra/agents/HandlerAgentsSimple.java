/*
 * Maps the request names of the plain, non-streaming agents service to their classes: running an
 * agent request, agent details, log file data, the agents script, refreshing the agents cache,
 * agents status and the IVP analyzer. The table holds seven entries and nothing else.
 */
package com.sydalia.infra.agents;

import com.sydalia.infra.agents.core.tasks.ProxyAgentsUpdater;
import com.sydalia.infra.agents.requests.RequestAgentDetails;
import com.sydalia.infra.agents.requests.RequestGetAgentsScript;
import com.sydalia.infra.agents.requests.RequestGetAgentsStatus;
import com.sydalia.infra.agents.requests.RequestGetLogFileData;
import com.sydalia.infra.agents.requests.RequestIvpAnalyzer;
import com.sydalia.infra.agents.requests.RequestPerformAgentRequest;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class HandlerAgentsSimple extends Handler
{
  public static final String SERVICE_ID = "in-agents-simple";

	
	public HandlerAgentsSimple() throws PssInternalException
	{
		super();
	}


	/**
	 * The strings here are the names the table is keyed by, so renaming one changes which name
	 * selects that class.
	 */
	protected void fillRequestsTable() throws PssInternalException
	{
  	addRequestType("perform-agent-request", RequestPerformAgentRequest.class);
  	addRequestType("get-agent-details", RequestAgentDetails.class);
  	addRequestType("get-agent-log-file-data", RequestGetLogFileData.class);
  	addRequestType("get-agents-script", RequestGetAgentsScript.class);
  	// The cache refresh entry points to a class from the core tasks package, not to one of the
  	// request classes like the other six.
  	addRequestType("update-agents-cache", ProxyAgentsUpdater.class);
  	addRequestType("get-agents-status", RequestGetAgentsStatus.class);
  	addRequestType("ivp-analyzer", RequestIvpAnalyzer.class);
	}
	
}
