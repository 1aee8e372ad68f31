package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.ifweb.ivp.util.CmdRunner;

import java.io.IOException;

/**
 * The <b>RunProcess</b> function is a simple function that gets a platform-dependent
 * process command to run. Then it checks the response of the command for one of
 * the configured ok responses.<br>
 * The command executed will be configured inside windows-command or
 * unix-command, According to the OS it runs on.<br>
 * &nbsp;&nbsp;&nbsp;&nbsp; Configuration Parameters : <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; windows-command : command to run on windows <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; unix-command : command to run on UNIX <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; ok-response : comma delimited set of response that
 * means the process is up
 * 
 */
public class RunProcess extends AbstractFunction {

	/* the command to run according to OS on windows */
	protected String winCmd;

	/* the command to run according to OS on unix */
	protected String unixCmd;

	protected String failResponse;

	/*
	 * Comma delimited list of strings to match in order to return success
	 * result
	 */
	protected String[] okResponses;

	/**
	 * Reads the commands and the ok responses from the configuration
	 */
	@Override
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		winCmd = configuration
				.getString("windows-command");
		unixCmd = configuration
				.getString("unix-command");

		String okResponse = configuration.getString("ok-response");

		if (okResponse != null) {
			// Split on plain commas with no trimming, so "up, running" yields "up" and " running"
			// with its leading space.
			okResponses = okResponse.split(",");
		}
	}

	/**
	 * Run the command
	 */
	@Override
	public Result check(Object param) {
		// Const.OS 2 selects the windows command and every other value the unix one. The param is
		// appended after a space; a null param adds the text "null".
		String cmd = Const.OS == 2 ? winCmd : unixCmd;
		cmd += " " + param;

		String cmdRes = runCmd(cmd);
		// Passes on the first ok response found anywhere in the output; a failed command or no
		// configured ok-response always fails.
		if (cmdRes != null && okResponses != null) {

			for (int i = 0; i < okResponses.length; i++) {
				if (cmdRes.indexOf(okResponses[i]) >= 0) {
					/* found an okResponse, the check succeeded */
					return processResult(true);
				}
			}
			/* none of the ok responses is present */

			return processResult(false);
		}
		/* the command failed or there are no ok responses */

		return processResult(false);
	}

	/**
	 * Always succeeds
	 */
	@Override
	public Result check() {
		return processResult(true);
	}

	/*
	 * runs the command and returns its output, or null if it failed
	 */
	protected String runCmd(String cmd) {
		String cmdRes = null;
		// Only IOException is caught; it is logged and null is returned, which makes check report
		// failure.
		try {
			cmdRes = CmdRunner.cmd(cmd);
		} catch (IOException ioex) {
			Logger.severe("6570011", ioex);
		}
		return cmdRes;
	}
}
