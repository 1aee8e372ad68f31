/*
 * Focal dependencies entry for SQL Server that only passes the SQL Server focal installation type
 * to the parent, which does all the remaining work.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDependencies;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class EntrySqlServerFocalDependencies extends EntryFocalDependencies {

    public EntrySqlServerFocalDependencies(SetupProcess setupProcess)  throws PssInternalException
    {
        super(setupProcess,RegisteredProductSqlServer.TYPE_FOCAL);
    }
}
