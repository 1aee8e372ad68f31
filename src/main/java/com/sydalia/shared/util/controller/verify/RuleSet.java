package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Represents a set of rules.
 * <p>
 */
public interface RuleSet extends Configurable {
	/**
	 * Run the rule set. Executed by the main heart-beat and therefore should not consume too much time.
	 * @param currentTime - The time invoked the run function.
	 * @throws PssInternalException - Internal error occurred.
	 */
	void run(long currentTime) throws PssInternalException;
	/**
	 * Run the rule set (check rules).
	 * @param forceTests - If true, force all tests in this rule set instead of using cached results for some time. 
	 * @param taskParameters - The parameters the rules are checked against.
	 * @return True if all tests succeeded. False otherwise.
	 * @throws PssInternalException - Internal error occurred.
	 */
	boolean doRules(boolean forceTests, TaskParameters taskParameters) throws PssInternalException;
}
