package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Transferred files of the server CLI package for the BA infrastructure component of a server.
 */
public class ServerCliFiles extends TransferredFiles
{
    public static String    SERVER_CLI = "SERVER_CLI";

    public ServerCliFiles(SetupProcess process, DbServer server) throws PssInternalException
    {
        ComponentInstallation com = new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, server);
        addFiles(com.getTransferredFiles(process, SERVER_CLI));
    }
}
