/*
 * Describes the "status" agent command, which needs only view permission and keeps the default
 * timeout. A new AgentResponseStatus parses each reply and refreshes the shared status cache that
 * other responses read.
 */
package com.sydalia.infra.agents.core.operation;

import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class AgentOperationStatus extends AgentOperation {

	public static final String OPERATION_CODE = "status";

	@Override
	public String getRequestCode() {
		return OPERATION_CODE;
	}

	@Override
	public String getRequestDescription() {
		return "status";
	}
	
	@Override
	public AgentResponse getRequestHandler() {
		return new AgentResponseStatus();
	}


	@Override
	protected Permission getRequiredPermission() throws PssInternalException {
		return UserPermissionsManager.ADMINISTRATE_VIEW;
	}
}
