/*
 * Describes the "ivp" agent command. FactoryAgentOperation builds it, and
 * AgentResponse.sendAndAnalyze checks that the requesting user holds the execute permission. A
 * fresh AgentResponseIvp then parses the reply, and that class also records send failures as IVP
 * messages.
 */
package com.sydalia.infra.agents.core.operation;

import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseIvp;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

public class AgentOperationIvp extends AgentOperation {

	public static final String OPERATION_CODE = "ivp";

	@Override
	public String getRequestCode() {
		return OPERATION_CODE;
	}

	@Override
	public String getRequestDescription() {
		return "verify";
	}
	
	@Override
	public AgentResponse getRequestHandler() {
		return new AgentResponseIvp();
	}
	
	@Override
	public int getRequestTimeout() {
		// 60000 * 15 = 900000 ms, fifteen times the 60000 ms default of the base class.
		return 60000*15;
	}


	@Override
	protected Permission getRequiredPermission() throws PssInternalException {
		// Needs execute rather than view rights, like start and stop.
		return UserPermissionsManager.ADMINISTRATE_EXECUTE;
	}
}
