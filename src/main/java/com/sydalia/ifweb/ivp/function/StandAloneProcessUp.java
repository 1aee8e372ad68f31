package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.ifweb.ivp.util.CmdRunner;

import java.io.IOException;

/**
 * The <b>StandAloneProcessUp</b> function is a simple function that gets a
 * platform-dependent process command to run. Then it checks the response of
 * the command for markers of the process state and, on failure, describes
 * the reason.<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; Configuration Parameters : <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; windows-command : command to run on windows <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; unix-command : command to run on UNIX <br>
 * &nbsp;&nbsp;&nbsp;&nbsp; ok-response : marker that signs process
 * is up
 * 
 */
public class StandAloneProcessUp extends AbstractFunction {

	/* Windows command to get the process list */
	protected String winCmd;

	/* Signal that represents that the process is running ok */
	protected String okRes;

	/*
	 * Signal that represents that the process is stopped, as expected.
	 */
	protected String okStoppedRes;

	/* Indicates that the filter is off */
	protected String filterStopRes;

	/* Signal that represents that the filter cannot be contacted. */
	protected String filterNoContactRes;

	/* Signal that represents that the statistics process is down. */
	protected String StatisticsStopRes;

	/* Signal that represents that the statistics process is alive. */
	protected String StatisticsOnRes;

	/* unix CMD to get the process list */
	protected String unixCmd;
	
	/**
	 * Reads the commands and the response markers from the configuration
	 */
	@Override
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		winCmd = configuration.getString("windows-command");
		okRes = configuration.getString("ok-response");
		okStoppedRes = configuration.getString("ok-stopped-response");
		filterStopRes = configuration.getString("filter-stop-response");
		filterNoContactRes = configuration.getString("filter-no-contact-response");
		StatisticsStopRes = configuration.getString("statistics-stop-response");
		StatisticsOnRes = configuration.getString("statistics-on-response");
		unixCmd = configuration.getString("unix-command");

	}

	/**
	 * Runs the command of the current OS with the given parameter and checks its output
	 */
	@Override
	public Result check(Object param) {
		String cmdRes = null;
		// Const.OS 1 uses unix-command and 2 windows-command, with the param appended after a
		// space; any other value passes unchecked.
		switch (Const.OS) {
		case 1:
			String fullUnixCmd = unixCmd + " " + (String) param;
			Logger.trace(Logger.FINE, "Running command : " + fullUnixCmd);
			cmdRes = runCmd(fullUnixCmd);
			break;
		case 2:
			String fullWinCmd = winCmd + " " + (String) param;
			Logger.trace(Logger.FINE, "Running command : " + fullWinCmd);
			cmdRes = runCmd(fullWinCmd);
			break;
		default:
			return processResult(true);
		}

		Logger.trace(Logger.FINE, "Got result :\n" + cmdRes);

		// Either the running marker or the expected-stopped marker in the output makes the check
		// pass.
		boolean bRes = (cmdRes != null) && ((cmdRes.indexOf(okRes) != -1) || (cmdRes.indexOf(okStoppedRes) != -1));

		// The failed result is built first so the reason found below can be attached to it.
		Result res = processResult(bRes);

		if (bRes) {
			return res;
		}

		// The command failed, there is no output to examine
		if (cmdRes == null) {
			// Treated as empty output so the marker searches below still run.
			cmdRes = "";
		}

		// Agent is down. Let's find out why..
		String parm = null;

		// filter is off!
		if (cmdRes.indexOf(filterStopRes) != -1) {
			Logger.config("6570037", param);
			parm = "The filter is off";
		}

		// Cannot contact filter!
		if (cmdRes.indexOf(filterNoContactRes) != -1) {
			Logger.config("6570040", param);
			parm = "Cannot contact the filter";
		}

		// Statistics process is still up!
		if (cmdRes.indexOf(StatisticsOnRes) != -1) {
			Logger.config("6570046", param);
			parm = "Agent is stopped but statistics process is still alive";
		}

		// Statistics process is down!
		if (cmdRes.indexOf(StatisticsStopRes) != -1) {
			Logger.config("6570047", param);
			if (parm == null) {
				parm = "Statistics process is down";
			} else {
				parm += " and the statistics process is down";
			}
		}

		if (parm == null) {
			Logger.config("6570048", param);
			parm = "Problem with the agent's processess (col, poll)";
		}

		// The reason is reported under the "desc" parameter.
		res.addParam("desc", parm);
		return res;
	}
	
	/**
	 * Always succeeds
	 */
	@Override
	public Result check() {
		return processResult(true);
	}

	/**
	 * runs the command and returns its output, or null if it failed
	 */
	protected String runCmd(String cmd) {
		String cmdRes = null;
		try {
			cmdRes = CmdRunner.cmd(cmd);
		} catch (IOException ioex) {
			Logger.severe("6570011",ioex);
		}
		return cmdRes;
	}

}
