/*
 * A verifier whose test always fails, regardless of status or parameters.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

public class FailVerifier extends AbstractVerifier
{
	
	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
 	{
		return false;
	}
}
