/*
 * A configurable boolean test that can be nested inside And and Or conditions; useCachedResults
 * and the shared status object are passed down unchanged to every nested test.
 */
package com.sydalia.shared.util.controller.verify.conditions;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public interface Condition extends Configurable
{
	boolean evaluate(boolean useCachedResults,RuleStatus status,TaskParameters taskParameters) throws PssInternalException;
}
