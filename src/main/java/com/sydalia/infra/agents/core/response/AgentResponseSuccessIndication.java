/*
 * Reads the first reply line for subclasses that branch on it. The line must be SUCCESS or FAIL;
 * any other text, or no line at all, is an error.
 */
package com.sydalia.infra.agents.core.response;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class AgentResponseSuccessIndication extends AgentResponse {
	
	public static final String LINE_STATUS_SUCCESS = "SUCCESS";
	private static final String LINE_STATUS_FAIL = "FAIL";
	
	protected boolean isSuccess() throws PssInternalException {
		String indication = readSuccessIndication();
		// Compared exactly with the line as readLine returns it, so a different case or extra
		// spaces throw.
		if (indication.equals(LINE_STATUS_SUCCESS)) {
			return true;
		} else if (indication.equals(LINE_STATUS_FAIL)) {
			return false;
		} else {
			throw new InfraException(null, "first line on agent response should be +SUCCESS or +FAIL. The first line was:\n" + indication);
		}
	}
	
	private String readSuccessIndication() throws PssInternalException {
		String successIndication;
		try {
			successIndication = readLine();
		} catch (PssInternalException e) {
			// A read failure marks the agent's status unknown before it is rethrown.
			getAgent().updateStatusToUnknown();
			throw e;
		}
		if (successIndication == null) {
			throw new InfraException(null, "missing +SUCCESS or +FAIL on agent response");
		}
		return successIndication;
	}
}
