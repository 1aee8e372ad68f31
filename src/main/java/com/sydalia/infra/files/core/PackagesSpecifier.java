/*
 * Lets each component type say which files it transfers to a server for setup. Subclasses must
 * supply the plain lookup; the subtype overload returns null unless it is overridden.
 */
package com.sydalia.infra.files.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class PackagesSpecifier
{
    public abstract TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server)
            throws PssInternalException;

    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer server, String subType)
            throws PssInternalException
    {
        return null;
    }
}
