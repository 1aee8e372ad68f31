/*
 * Looks up the message that belongs to a rule's status.
 */
package com.sydalia.shared.util.controller.report.message;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.controller.report.RuleStatus;

public interface MessageManager extends Configurable
{
    public Message getMessage(RuleStatus ruleStatus);
}
