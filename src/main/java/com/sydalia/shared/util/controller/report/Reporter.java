package com.sydalia.shared.util.controller.report;

import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.List;

/**
 * Reporter is a class that may perform the task of reporting
 * the status/results of controller rule set execution.
 */
public interface Reporter extends Configurable
{
    /**
     * Called with the rule set summary and the per-rule results in the order they should be
     * reported.
     */
    void report(RuleSetStatus ruleSetStatus, List<RuleStatus> rulesResults);
}
