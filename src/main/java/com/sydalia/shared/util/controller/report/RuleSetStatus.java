/*
 * Holds one rule set run's outcome as a string-keyed map, which reporters read through the
 * constant keys below.
 */
package com.sydalia.shared.util.controller.report;

import java.util.HashMap;

/**
 * Map which contains the rule set status
 *
 */
public class RuleSetStatus extends HashMap<String, Object>
{
    /**
     * IVPReporter casts this entry to Boolean and unboxes it, so it must be set before reporting.
     */
    public static final String FINAL_RULE_SET_STATUS = "ruleSetStatus";
    public static final String RULE_SET_NAME = "ruleSetName";
    public static final String OUTPUT_WRITER = "outputWriter";

}
