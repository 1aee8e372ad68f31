/*
 * Checks one rule against the given parameters and returns its status. The flag allows earlier
 * cached test results to be reused.
 */
package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Verify module rule.
 */
public interface Rule extends Configurable {
	RuleStatus doRule(boolean useCachedResults, TaskParameters taskParameters)
			throws PssInternalException;

}
