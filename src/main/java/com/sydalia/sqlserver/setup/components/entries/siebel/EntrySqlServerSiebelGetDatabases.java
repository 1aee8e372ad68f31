/*
 * Limits the inherited Siebel database lookup to SQL Server proxies. invoke returns null, and
 * skips the parent's work, unless the proxy's configuration reports a SQL Server environment.
 * Otherwise the parent runs, and it can call this class's overrides for the technology code and
 * for extra per-database details.
 */
package com.sydalia.sqlserver.setup.components.entries.siebel;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.entries.EntrySiebelGetDatabases;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

import org.jdom.Element;

public class EntrySqlServerSiebelGetDatabases extends EntrySiebelGetDatabases
{
    public EntrySqlServerSiebelGetDatabases(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess);
        // "detected-proxy-id" is added to the scope after the parent constructor has run.
        addScope("detected-proxy-id");
    }

    @Override
    public Element invoke() throws PssInternalException
    {
        ProxyConfiguration proxyConfiguration = new ProxyConfiguration(getSetupProcess().getProxy());
        // The check comes before delegation, so on a non-SQL Server proxy the caller gets null
        // instead of an element.
        if (!proxyConfiguration.isSqlServerEnvironment()) {
            return null;
        }
        return super.invoke();
    }

    @Override
    protected TechnologyCode getDatabasesTechnology()
    {
        return RegisteredProductSqlServer.TECHNOLOGY_SQL;
    }

    /**
     * The body is empty, so database elements get no details beyond what the parent writes.
     */
    @Override
    protected void setDatabaseAdditionalDetails(Element database, DbInstance dbInstance) throws PssInternalException
    {
    }
}
