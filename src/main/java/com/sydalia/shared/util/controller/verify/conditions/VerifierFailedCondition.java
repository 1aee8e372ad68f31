/*
 * Turns the result of a named verifier into a condition, either reading the cached result or
 * forcing a fresh run depending on the flag given to evaluate.
 */
package com.sydalia.shared.util.controller.verify.conditions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.controller.verify.Verifier;
import com.sydalia.shared.util.exception.PssInternalException;

public class VerifierFailedCondition implements Condition
{
	protected Verifier m_verifier;
	protected boolean m_not;

	public void init(Conf configuration) throws Exception
	{
		String verifierName = configuration.getString("verifier-name");
		// The verifier is looked up once, at init time, through the Controller singleton, and the
		// same instance is reused for every evaluation.
		m_verifier = Controller.getInstance().getVerifier(verifierName);
		m_not = configuration.getBoolean("not", false);
	}

	public boolean evaluate(boolean useCachedResults,RuleStatus status, TaskParameters taskParameters) throws PssInternalException
	{
		boolean testResult;
		if(useCachedResults)
		{
			testResult = m_verifier.getStatus(status, taskParameters);
		}
		else
		{
			testResult = m_verifier.forceGetStatus(status, taskParameters);
		}

		// With not=false the result is the inverse of the verifier result: a failed check gives
		// !(false ^ false) = true. With not=true the verifier result passes through unchanged,
		// e.g. !(true ^ true) = true.
		return !(testResult ^ m_not);
	}
}
