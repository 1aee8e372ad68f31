/*
 * Turns the collector listener's text reply into a pass or a fail, and stores a failure message
 * for the web reporter.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.ifweb.Shared.Communication;
import com.sydalia.ifweb.controller.ControllerConstants;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

/**
 * 
 * Verifies the newest collector by activating a special IVP command through the CollectorListener. <br>
 * Receives an OK/FAIL result message.
 */
public class NewCollectorVerifier extends AbstractVerifier {

	private static final String FAIL_RESULT = "+FAIL";

	protected static final String IVP_COL_CMD = "verify";

	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception {

		// Set before any outcome, so the reporter takes its collector branch.
		status.put(ControllerConstants.RULE_NAME_PARAM, ControllerConstants.NEW_COLLECTOR_RULE_NAME);
		String result;
		
		try {
			result = Communication.sendToCollectorListener(IVP_COL_CMD);

		} catch (Exception ex) {
			// A send error is reported with a fixed message in the same plus-prefixed form.
			result = "+0:Failed Collector verification";
			status.put(ControllerConstants.COLLECTOR_MSG_PARAM, result);
			return false;
		}

		if (result.startsWith(FAIL_RESULT)) {
			// Keeps the text from the next plus after the prefix: a reply of +FAIL+1:msg keeps
			// +1:msg.
			int startIndex = result.indexOf("+", FAIL_RESULT.length());
			result = result.substring(startIndex);
			status.put(ControllerConstants.COLLECTOR_MSG_PARAM, result);
			return false;
		}

		// Any reply that does not start with +FAIL passes.
		return true;
	}
}
