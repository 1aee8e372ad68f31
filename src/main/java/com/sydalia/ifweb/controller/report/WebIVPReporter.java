/*
 * Writes failure output for single rules to the writer stored in the rule set status, and sends
 * the collector check to its own handler instead of the inherited failure report.
 */
package com.sydalia.ifweb.controller.report;

import com.sydalia.ifweb.controller.ControllerConstants;
import com.sydalia.shared.util.controller.report.IVPReporter;
import com.sydalia.shared.util.controller.report.RuleSetStatus;
import com.sydalia.shared.util.controller.report.RuleStatus;

import java.io.IOException;
import java.io.Writer;

public class WebIVPReporter extends IVPReporter {
	

	protected void reportSingleRule(RuleSetStatus ruleSetStatus, RuleStatus ruleStatus) throws IOException {
		Writer writer = (Writer)ruleSetStatus.get("outputWriter");
		
		// Writes only when both the whole rule set and this rule failed; a passing rule or a
		// passing set writes nothing.
		if(!((Boolean)ruleSetStatus.get("ruleSetStatus")) && !ruleStatus.isPass()) {
			String ruleName = (String)ruleStatus.get(ControllerConstants.RULE_NAME_PARAM);
			// Rules with any other name, or with no name at all, use the inherited failure report.
			if(ruleName != null && ruleName.equals(ControllerConstants.NEW_COLLECTOR_RULE_NAME)) {
				reportCollectorFail(ruleSetStatus, ruleStatus, writer);
			}
			else {
				reportFail(ruleSetStatus, ruleStatus, writer);
			}
		}
	}
	
	
	protected void reportCollectorFail(RuleSetStatus ruleSetStatus, RuleStatus ruleStatus, Writer writer) throws IOException {
		// Writes the collector's stored message as it is, with no added formatting.
		String msg = ruleStatus.get(ControllerConstants.COLLECTOR_MSG_PARAM).toString();
		writer.write(msg);
	}
	
}
