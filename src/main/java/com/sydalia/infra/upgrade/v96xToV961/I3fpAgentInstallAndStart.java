/*
 * Starts the i3fp FP agent during the upgrade. It writes a timestamped first_start_communication
 * marker, runs the ps_control script with "-o start -t FP", logs the script output, and then
 * blocks until the listener reports startup.
 */
package com.sydalia.infra.upgrade.v96xToV961;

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
        new EnhancedFile("./products/i3fp/security/etc/first_start_communication").createWithTimestampData();

        LocalOsDetails os = new LocalOsDetails();

        // For example, with "/" as the separator and "sh" as the extension, this gives
        // "./products/i3fp/bin/ps_control.sh -o start -t FP".
        String commandLine = "." + os.getPathSeparator() + "products" + os.getPathSeparator() + "i3fp" + os.getPathSeparator() + "bin" + os.getPathSeparator() + "ps_control." +
                os.getScriptExtension() + " -o start -t FP";

        Command command = new Command(commandLine);

        command.run();
        // The output is read only after the command has finished, so the logged result is
        // complete.
        command.waitForCompletion();

        UpgradeLogger.getLogger().fine("result from install:" + command.getAllResult());

        // The wait is capped at 600000 ms, which is ten minutes.
        new ListenerStartupWait(null, true).waitForStartup(600000L, true);
    }
}
