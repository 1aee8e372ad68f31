/*
 * Maps a command code string to a new AgentOperation by comparing it with each subclass's
 * OPERATION_CODE in turn. Callers then use the returned operation for the permission check, the
 * timeout and the choice of response handler.
 */
package com.sydalia.infra.agents.core.operation;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * 
 * This is a part of the factory pattern. Produces AgentOperation object which handles the logic for each agent command
 */

public class FactoryAgentOperation {

	public AgentOperation produce(String command) throws PssInternalException {
		AgentOperation request;
		
		// The comparison is exact and case-sensitive; a null command throws NullPointerException
		// here rather than the unknown-command error.
		if (command.equals(AgentOperationStatus.OPERATION_CODE)) {
			request = new AgentOperationStatus();
		} else if (command.equals(AgentOperationStart.OPERATION_CODE)) {
			request = new AgentOperationStart();
		} else if (command.equals(AgentOperationStop.OPERATION_CODE)) {
			request = new AgentOperationStop();
		} else if (command.equals(AgentOperationLog.OPERATION_CODE)) {
			request = new AgentOperationLog();
		} else if (command.equals(AgentOperationIvp.OPERATION_CODE)) {
			request = new AgentOperationIvp();
		} else {
			// Any other code, e.g. "restart", ends here with an InfraException naming it.
			throw new InfraException(null, "unknown command (" + command + ")");
		}		
		return request;
	}
}
