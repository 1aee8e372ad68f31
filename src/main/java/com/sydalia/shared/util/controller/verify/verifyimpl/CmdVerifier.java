/*
 * Runs a configured shell command and judges its text output. On Windows the check passes when the
 * output matches the expected response; on Unix it passes when there is no output. Each
 * OS-specific test records the command and its output in the status.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class CmdVerifier extends OSDependentVerifier
{
	protected String m_winCmd;
	protected String m_winOK;
	protected String m_unixCmd;

	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
	
		m_winCmd = configuration.getString("windows-command");
		m_winOK = configuration.getString("windows-ok-response");
		m_unixCmd = configuration.getString("unix-command");
	}
	
	protected boolean doTestForWindows(RuleStatus status,TaskParameters taskParameters) throws PssInternalException
	{
		status.put("COMMAND", m_winCmd);
		String cmdRes = runCmd(m_winCmd);
		status.put("COMMAND_OUTPUT", cmdRes);
		
		// Surrounding whitespace is trimmed and letter case is ignored, so " OK\n" matches a
		// configured "ok". A null output fails.
		return (cmdRes != null && cmdRes.trim().equalsIgnoreCase(m_winOK));
	}

	
	protected boolean doTestForUnix(RuleStatus status,TaskParameters taskParameters) throws PssInternalException
	{
		status.put("COMMAND", m_unixCmd);
		String cmdRes = runCmd(m_unixCmd);
		status.put("COMMAND_OUTPUT", cmdRes);
		
		// Passes only when the command printed nothing or only whitespace; any text, such as an
		// error message, fails the check.
		return (cmdRes == null || cmdRes.trim().length() == 0);
	}

	/**
	 * Blocks until the command completes, then returns all of its collected output.
	 */
	protected String runCmd(String cmd) throws PssInternalException
	{
		Command command = new Command(cmd);
		command.run();
		command.waitForCompletion();
		
		return command.getAllResult();
	}
	


}
