package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;

/**
 * Operating System dependent verifier.
 *
 * This verifier verifies different conditions for different OS's (Windows/Unix) by performing 2 different doTest()'s.<br>
 * This verifier has 2 abstract functions so the extending verifiers can implement the relevant test. 
 * 
 */

public abstract class OSDependentVerifier extends AbstractVerifier
{

	/**
	 * Returns true if the machine OS is windows.
	 * 
	 * @return True if the machine OS is Windows, false otherwise.
	 * @throws PssInternalException 
	 */
	protected static boolean isWindows() throws PssInternalException
	{
		return new LocalOsDetails().isWindowsMachine();
	}

	/**
	 * Returns true if the machine OS is UNIX.
	 * 
	 * @return True if the machine OS is UNIX, false otherwise.
	 * @throws PssInternalException 
	 */
	protected static boolean isUnix() throws PssInternalException
	{
		return new LocalOsDetails().isUnixMachine();
	}
	
	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
	{
		// Windows is checked first. A machine that reports neither Windows nor Unix fails the rule
		// without running either test.
		if (isWindows())
		{
			return doTestForWindows(status, taskParameters);
		}
		else if(isUnix())
		{
			return doTestForUnix(status, taskParameters);
		}
		return false;
	}

	protected abstract boolean doTestForWindows(RuleStatus status, TaskParameters taskParameters) throws Exception;
	protected abstract boolean doTestForUnix(RuleStatus status, TaskParameters taskParameters) throws Exception;

}
