/*
 * Verifies a SQL Server database instance for the Siebel tier. invoke returns null on proxies not
 * configured for SQL Server and otherwise defers to the parent. getDatabaseInstance resolves
 * instance names against the SQL Server technology on the current proxy.
 */
package com.sydalia.sqlserver.setup.components.entries.siebel;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelVerifyDbInstanceInstalled;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

import org.jdom.Element;

public class EntrySqlServerSiebelVerifyDbInstanceInstalled extends EntrySiebelVerifyDbInstanceInstalled
{
    public EntrySqlServerSiebelVerifyDbInstanceInstalled(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        addScope("detected-proxy-id");
    }

    @Override
    public Element invoke() throws PssInternalException
    {
        ProxyConfiguration proxyConfiguration = new ProxyConfiguration(getSetupProcess().getProxy());
        if (!proxyConfiguration.isSqlServerEnvironment()) {
            return null;
        }
        return super.invoke();
    }

    @Override
    public DbInstance getDatabaseInstance(String databaseInstanceName) throws PssInternalException
    {
        DbProxy proxy = getSetupProcess().getProxy();
        // The loader's result is returned unchanged, so whatever it yields for an unknown name
        // reaches the caller as-is. The lookup is narrowed to the current proxy and the SQL Server
        // technology code, so an instance of the same name under another technology is not
        // matched.
        DbInstance dbInstance = DbInstance.loadByProxyTechnologyAndName(proxy, RegisteredProductSqlServer.TECHNOLOGY_SQL, databaseInstanceName, false, true);

        return dbInstance;
    }

}
