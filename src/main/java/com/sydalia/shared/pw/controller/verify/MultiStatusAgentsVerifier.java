/*
 * Overrides the agent-status rule of AgentsVerifier with a check that ignores the rule status and
 * task parameters and looks only at the agent's status value.
 */
package com.sydalia.shared.pw.controller.verify;

import com.sydalia.shared.util.agents.AgentStatus;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.controller.verify.verifyimpl.AgentsVerifier;

public class MultiStatusAgentsVerifier extends AgentsVerifier {

    protected boolean isAgentStatusOk(RuleStatus ruleStatus,
	    TaskParameters task, AgentStatus status) {
	// START, FAULT and UNKNOWN are all accepted as a valid agent status
	if (status.equals(AgentStatus.START) || status.equals(AgentStatus.FAULT) || status.equals(AgentStatus.UNKNOWN)) {
	    return true;
	}

	// Any status outside the three accepted ones fails; status must not be null, since equals is
	// called on it.
	return false;
    }

}
