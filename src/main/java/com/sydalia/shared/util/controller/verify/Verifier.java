package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This interface is used by RuleSet for doing a test (an operation) during check of a rule.
 * <p>
 */
public interface Verifier extends Configurable {
	/**
	 * @param result - result holds messages that will be shown for the verifier.
	 * @param taskParameters - The parameters the test is run against.
	 * @return True if verifier succeed. False otherwise.
	 * @throws PssInternalException - Unexpected exception occurred.
	 */
	public boolean forceGetStatus(RuleStatus result, TaskParameters taskParameters)
			throws PssInternalException;

	/**
	 * Use this functiom when it is possible that in some period of time, we won't need the test results.
	 * The default is to cache the result (see config). In that case we return the last result w/o any test.
	 * @param result - result holds messages that will be shown for the verifier.
	 * @param taskParameters - The parameters the test is run against.
	 * @return True if verifier succeed. False otherwise.
	 * @throws PssInternalException - Unexpected exception occurred.
	 */
	public boolean getStatus(RuleStatus result, TaskParameters taskParameters)
			throws PssInternalException;
}
