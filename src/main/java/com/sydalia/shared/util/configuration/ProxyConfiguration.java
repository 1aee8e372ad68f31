package com.sydalia.shared.util.configuration;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Wraps a DbProxy so callers can ask environment and instance questions without passing the proxy
 * each time.
 */
public class ProxyConfiguration
{
    private DbProxy m_dbProxy;

    public ProxyConfiguration(DbProxy dbProxy)
    {
        m_dbProxy = dbProxy;
    }

    public boolean isOracleEnvironment() throws PssInternalException
    {
        return DbmsParameters.isOracleEnvironment(m_dbProxy);
    }

    public boolean isSqlServerEnvironment() throws PssInternalException
    {
        return DbmsParameters.isSqlServerEnvironment(m_dbProxy);
    }

    /**
     * Will return true if there is an instance for the Technology
     * @param technologyCode
     * @param includeUnmonitored if true unmonitored instances are included as well.
     * @return
     * @throws PssInternalException 
     */
    public boolean isInstanceExistsByTechnology(TechnologyCode technologyCode, boolean includeUnmonitored) throws PssInternalException
    {
        // An empty result answers false; includeUnmonitored widens the search to unmonitored
        // instances as well.
        DbInstances technologyInstances = DbInstances.loadByTechnology(m_dbProxy, technologyCode, includeUnmonitored);
        if (technologyInstances.isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

}
