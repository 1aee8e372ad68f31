/*
 * Request handler for the service id in-logger-simple. It maps six request type names to the
 * request classes that serve them, covering agents, agent threads, logs, and adding or deleting
 * loggers.
 */
package com.sydalia.infra.logger;

import com.sydalia.infra.logger.requests.RequestAddLogger;
import com.sydalia.infra.logger.requests.RequestAgentThreads;
import com.sydalia.infra.logger.requests.RequestDeleteLogger;
import com.sydalia.infra.logger.requests.RequestGetAgents;
import com.sydalia.infra.logger.requests.RequestListLogs;
import com.sydalia.infra.logger.requests.RequestUpdateAgent;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * 
 *  handler for simple logger.
 *
 */
public class HandlerLoggerSimple extends Handler
{
        public static final String SERVICE_ID = "in-logger-simple";

	public HandlerLoggerSimple() throws PssInternalException
	{
            	
	}	
	
	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		// Each string is the request type name a caller sends, and the class beside it serves that
		// type. A new request needs its own line here.
		addRequestType("get-agents", RequestGetAgents.class);
		addRequestType("agent-threads", RequestAgentThreads.class);
		addRequestType("update-agent", RequestUpdateAgent.class);		
		addRequestType("get-logs", RequestListLogs.class);
		addRequestType("add-logger", RequestAddLogger.class);
		addRequestType("delete-logger", RequestDeleteLogger.class);
	}
}
