/*
 * Scans every loaded proxy once, at construction, and records whether at least one Oracle
 * environment and at least one non-Oracle environment exist. The getters only read these two
 * flags, so their answers reflect the proxies that existed when the object was built.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

public class FederationDbms
{
    private boolean m_isPwBasedSqlExists;
    private boolean m_isPwBasedOracleExists;

    /**
	 * Constructor
	 * @throws PssInternalException
	 */
    public FederationDbms() throws PssInternalException
    {
        m_isPwBasedSqlExists = false;
        m_isPwBasedOracleExists = false;

        for (DbProxy dbProxy : DbProxies.loadAll(true))
        {
            ProxyConfiguration proxyConfiguration = new ProxyConfiguration(dbProxy);
            if (proxyConfiguration.isOracleEnvironment())
            {
                m_isPwBasedOracleExists = true;
            }
            else
            {
                // Any proxy whose configuration is not Oracle counts as the SQL kind; there is no
                // third category.
                m_isPwBasedSqlExists = true;
            }
        }
    }

    public boolean isSqlBasedExist()
    {
        return m_isPwBasedSqlExists;
    }

    public boolean isOracleBasedExist()
    {
        return m_isPwBasedOracleExists;
    }

    public boolean isAllTypesInstalled()
    {
        // True only when both kinds were seen; with no proxies at all, both flags stay false.
        if (m_isPwBasedOracleExists == true && m_isPwBasedSqlExists == true)
        {
            return true;
        }
        return false;
    }

}
