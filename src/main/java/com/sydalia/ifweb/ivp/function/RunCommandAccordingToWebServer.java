/*
 * Runs a web-server-specific health command for one instance and checks its output and exit code.
 * check(Object) takes the instance name, asks the parent class for that instance's configuration,
 * reads the command tags, picks the command for Const.OS, runs it through CmdRunner and compares
 * the results with the optional expectations. Each call overwrites the instance fields and the
 * inherited result field, so one object should not run two checks at once. A failure carries an
 * ERROR param with the reason.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.ifweb.ivp.util.CmdRunner;

/**
 * Gets the web server specific configuration of the instance, runs the
 * command configured for the current OS and checks its output and return
 * code against the configured ok-response and ok-error-code.
 */
public class RunCommandAccordingToWebServer extends
		AbstractSpecificWebserverFunction {

	protected static final String TAG_WIN_CMD = "windows-command";
	protected static final String TAG_UNIX_CMD = "unix-command";
	protected static final String TAG_OK_RES = "ok-response";
	protected static final String TAG_OK_CODE = "ok-error-code";


	protected String instanceName;

	protected String winCmd;
	protected String okRes;
	protected String okCode;
	protected String unixCmd;

	/**
	 * Logs the missing tag and builds a failed result naming it, stored in the inherited result
	 * field as well as returned.
	 */
	private Result missingCmdTagResult(String tagName) {
		Logger.severe("6570041", instanceName, tagName);
		result = processResult(false);
		result.addParam("ERROR","Missing '" + tagName + "' tag in IVP resource file");
		return result;
	}

	@Override
	public Result check() {
		// With no instance name there is no configuration to look up, so this variant always
		// passes.
		return processResult(true);
	}

	@Override
	public Result check(Object param) {
		instanceName = (String) param;
		Logger.trace(Logger.CONFIG, "Instance '" + instanceName
				+ "', Starting Check: RunCommandAccordingToWebServer. "
				+ "winCmd='" + winCmd + "', " + "unixCmd='" + unixCmd + "', "
				+ "okRes='" + okRes + "', " + "okCode='" + okCode + "'");

		Conf configuration = null;
		try {
			configuration = super.getAppropriateConf(instanceName);
		} catch (ConfigurationException ex) {
			Logger.severe("6570038", new String[] { instanceName,ex.getMessage() }, exceptionToArr(ex));
			result = processResult(false);
			result.addParam("ERROR","Unable to retreive web server type: "
					+ ex.getMessage());
			return result;
		}

		// A null configuration means the instance's web server type has no specific settings, so
		// the check passes.
		if (configuration == null) {
			// This is not relevant web server type!
			return processResult(true);
		}

		// Get the command, check and response from configuration

		winCmd = configuration.getString(TAG_WIN_CMD, null);
		unixCmd = configuration.getString(TAG_UNIX_CMD, null);
		okRes = configuration.getString(TAG_OK_RES, null);
		okCode = configuration.getString(TAG_OK_CODE, null);

		// Any tag may be absent and read as null; only the current OS's command is required, and
		// each output check is skipped when its tag is null.
		String cmd;
		// OS code 1 selects the unix command and 2 the windows one; any other code passes without
		// running anything.
		switch (Const.OS) {
		case 1:
			if (unixCmd == null) {
				return missingCmdTagResult(TAG_UNIX_CMD);
			}
			cmd = unixCmd;
			break;
		case 2:
			if (winCmd == null) {
				return missingCmdTagResult(TAG_WIN_CMD);
			}
			cmd = winCmd;
			break;
		default:
			return processResult(true);
		}

		// Run the command!
		Logger.fine("Running the command '" + cmd + "'...");
		StringBuilder stdout = new StringBuilder();
		try {
			int commandReturnCode = CmdRunner.cmd(cmd, stdout);
			String commandStdout = stdout.toString();

			Logger.fine("Processing command output...");

			if (okRes != null) {
				// Plain substring match: okRes "running" passes an output of "service running".
				if (commandStdout.indexOf(okRes) == -1) {

					Logger.severe("6570042", new String[] { instanceName,okRes,cmd });
					result = processResult(false);
					result.addParam("ERROR", "Unable to find '" + okRes
							+ "' in the response to command '" + cmd + "'");
					return result;
				}
			}
			if (okCode != null) {
				// Compared as text, so ok-error-code "0" matches exit code 0 but "00" does not.
				if(!okCode.equals(String.valueOf(commandReturnCode))) {
					String retunCodeStr = String.valueOf(commandReturnCode);
					Logger.severe("6570043", new String[] { instanceName, cmd,retunCodeStr,okCode });
					result = processResult(false);
					result.addParam("ERROR", "Return code of '" + cmd + "' = '" +
							retunCodeStr + "' which is different than the wanted code '" +
							okCode + "'");
					return result;
				}
			}
			// We have no reason to fail the check!
			return processResult(true);
		} catch (Exception ex) {
			// Any exception from running or checking the command gives a failed result naming the
			// command.
			Logger.severe("6570011",
					exceptionToArr(ex), exceptionToArr(ex));
			result = processResult(false);
			result.addParam("ERROR","Failed running the command '" + cmd + "'");
			return result;
		}
	}
}
