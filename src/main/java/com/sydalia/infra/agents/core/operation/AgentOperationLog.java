/*
 * Describes the "log" agent command, produced by FactoryAgentOperation for that code. Its reply is
 * parsed by a new AgentResponseLog, and it keeps the base 60000 ms timeout.
 */
package com.sydalia.infra.agents.core.operation;

import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseLog;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class AgentOperationLog extends AgentOperation {

	public static final String OPERATION_CODE = "log";

	@Override
	public String getRequestCode() {
		return OPERATION_CODE;
	}

	@Override
	public String getRequestDescription() {
		return "log";
	}
	
	@Override
	public AgentResponse getRequestHandler() {
		return new AgentResponseLog();
	}
	
	@Override
	protected Permission getRequiredPermission() throws PssInternalException {
		// Shares the view permission with status, while start, stop and ivp require execute.
		return UserPermissionsManager.ADMINISTRATE_VIEW;
	}
}
