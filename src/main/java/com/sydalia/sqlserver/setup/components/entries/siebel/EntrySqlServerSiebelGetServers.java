/*
 * Lists servers of the SQL Server product's Siebel type by passing that installation type to the
 * inherited server lookup. invoke returns null, and the lookup does not run, when the proxy's
 * configuration is not a SQL Server environment.
 */
package com.sydalia.sqlserver.setup.components.entries.siebel;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

import org.jdom.Element;

public class EntrySqlServerSiebelGetServers extends EntryGetServers
{
    public EntrySqlServerSiebelGetServers(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess, RegisteredProductSqlServer.TYPE_SIEBEL);
        addScope("detected-proxy-id");
    }

    @Override
    public Element invoke() throws PssInternalException
    {
        ProxyConfiguration proxyConfiguration = new ProxyConfiguration(getSetupProcess().getProxy());
        // A null result here means the entry was skipped, not that no servers were found.
        if (!proxyConfiguration.isSqlServerEnvironment()) {
            return null;
        }
        return super.invoke();
    }

}
