/*
 * Performs an action when a rule's condition holds, using the rule's status and the task
 * parameters.
 */
package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.controller.report.RuleStatus;

public interface Operation extends Configurable {
	public void operate(RuleStatus status, TaskParameters taskParameters);
}
