/*
 * Empties the c-logger cache directory on a chosen server. doWork resolves the server from the
 * server and proxy-alias arguments and sends a registry sync request to that server's proxy. It
 * then lists ./infra/logger/c-logger/cache through a FilesHandler bound to that server and deletes
 * each entry. Permission and authentication checks are off, and previous versions are allowed.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.registry.sync.RegistryProxySync;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;

public class DriverCleanLoggerCache extends ScriptDriver {

    /************************************************************************
     ************************************************************************
     ********************     DRIVER MANDATORY METHODS     ******************
     ************************************************************************
     ************************************************************************/

    @Override
    protected boolean isPermissionsCheckRequired() throws PssInternalException {
        return false;
    }

    @Override
    protected boolean isAuthenticationRequired() throws PssInternalException {
        return false;
    }

    @Override
    protected boolean isPreviousVersionAllowed() throws PssInternalException {
        return true;
    }

    @Override
    public void doWork() throws PssInternalException {
        // The result is used without a null check, so getProxy below needs a resolved server.
        DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(true, false);
        // The registry sync request goes out before any file work, so if it throws, nothing is
        // deleted.
        new RegistryProxySync(dbServer.getProxy().getId()).sendRequestToProxy();
        FilesHandler handler = new FilesHandler(dbServer);
        // Only the keys of the listing map are used, and each key is joined back onto the same
        // directory path to build the delete target.
        for (String name : handler.listFiles("./infra/logger/c-logger/cache").getMapFiles().keySet()) {
            // A failed deletion only produces a warning, and the loop moves on to the remaining
            // files. The driver still ends normally even if every deletion fails.
            try {
                handler.deleteFile("./infra/logger/c-logger/cache/" + name);
            } catch (Exception e) {
                CliLogger.warnToScreen("failed removing cache file " + name);
            }
        }
    }

    /************************************************************************
     ************************************************************************
     *****************     DRIVER INTERFACE IMPLEMENTATION     **************
     ************************************************************************
     ************************************************************************/

    @Override
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("server");
        getArguments().addValidArgument("proxy-alias");
        super.addValidArguments();
    }


}
