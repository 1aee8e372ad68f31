/*
 * Starts the FP agent with the ps_control script, waits for the command to finish, logs its
 * output, and then waits for the listener to start.
 */
package com.sydalia.infra.upgrade.v96xToV963;

import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.infra.upgrade.UpgradeLogger;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.os.LocalOsDetails;

public class I3fpAgentInstallAndStart
{
	public void doWork() throws PssInternalException
	{
		// The marker file is written before the start command runs.
		new EnhancedFile("./products/i3fp/security/etc/first_start_communication").createWithTimestampData();
		
		LocalOsDetails os = new LocalOsDetails();
		// For example, if getPathSeparator returns "/" and getScriptExtension returns "sh", this
		// gives "./products/i3fp/bin/ps_control.sh -o start -t FP".
		String commandLine = "." + os.getPathSeparator() + "products" + os.getPathSeparator() + "i3fp" +
			os.getPathSeparator() + "bin" + os.getPathSeparator() + "ps_control." + os.getScriptExtension() + 
			" -o start -t FP";
		Command command = new Command(commandLine);
		command.run();
		command.waitForCompletion();
		
		UpgradeLogger.getLogger().fine("result from install:" + command.getAllResult());
		// The wait is capped at 10 * 60 * 1000 = 600000 ms, which is ten minutes.
		new ListenerStartupWait(null, true).waitForStartup(10 * 60 * 1000, true);
	}
}
