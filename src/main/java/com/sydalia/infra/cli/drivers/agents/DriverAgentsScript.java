/*
 * Generates a start or stop script for the agents of one server and sends it to that server.
 * doWork reads the required type and server arguments, rejects any type other than start or stop,
 * and asks AgentsScriptBuilder for the builder that fits the server. It writes the built script
 * under distribution/ with the script extension of the server's OS flavor and makes the local file
 * executable. The file is then transferred to the server under a shorter name, with progress
 * printed to the screen.
 */
package com.sydalia.infra.cli.drivers.agents;

import com.sydalia.infra.agents.core.script.AgentsScriptBuilder;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.string.EnhancedString;

public class DriverAgentsScript extends ScriptDriver {
    /**
     * Add all valid arguments of the method.
     */
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("server");
        getArguments().addValidArgument("type"); // operation = start/stop
        getArguments().addValidArgument("proxy-alias");
        super.addValidArguments();
    }

    protected boolean isPreviousVersionAllowed() throws PssInternalException {
        return true;
    }

    public void doWork() throws PssInternalException {
        String operation = getArguments().getArgument("type", true);
        // The server is resolved before the type is checked, so a bad server argument is reported
        // even when the type is also invalid.
        DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(true, false);

        if (!operation.equals("start") && !operation.equals("stop")) {
            throw new InfraException(null, "operation should be start or stop");
        }

        OsFlavor flavor = dbServer.getOsFlavor();
        AgentsScriptBuilder builder = AgentsScriptBuilder.getBuilder(dbServer);

        String script = builder.buildScript(operation, dbServer);
        // For type start, server db1 and a flavor extension of sh, the local file becomes
        // distribution/start_precise_db1.sh.
        String localScriptName = "distribution/" + operation + "_precise_" + dbServer.getName() + "." +
                flavor.getScriptExtension();
        new EnhancedString(script).saveToFile(localScriptName);
        new EnhancedFile(localScriptName).chmod("+x");
        CliLogger.infoToScreen("Script " + localScriptName + " was created");
        CliLogger.infoToScreen("Trying to transfer script to server " + dbServer.getName());
        // The remote name leaves out the server name, giving start_precise.sh in the same example.
        String remoteScriptName = operation + "_precise." + flavor.getScriptExtension();
        new FilesHandler(dbServer).transferFileAlways(localScriptName, remoteScriptName);
        CliLogger.infoToScreen(
                "Script distribution/" + remoteScriptName + " was created on server " + dbServer.getName() +
                        ". Make sure to copy this to another location.");
    }
}
