/*
 * Wraps one DbInstallation record behind a small read-only API. Each constructor finds the record
 * in a different way: by numeric id, by server plus product and installation codes, or by the two
 * codes alone. The getters then read the type, id and server name from the stored record.
 */
package com.sydalia.shared.util.db;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;

public class Installation
{
    private DbInstallation    m_installation;

    public Installation(int installationId) throws PssInternalException
    {
        m_installation = DbInstallation.loadById(installationId, true);
    }

    public Installation(String serverName, String productCode, String installationCode, boolean includeUnmonitored) throws PssInternalException
    {
        // Called before the server name is resolved or the database is touched.
        MainThread.verifyNotMainThread();

        if (serverName == null)
        {
            // A null server name means the local machine's name from SiteConfigParms.
            serverName = new SiteConfigParms().getLocalName();
        }

        // includeUnmonitored goes both to this server lookup and to the installation lookup below,
        // so the flag applies at both levels.
        DbServer dbServer = DbServer.loadByNameGlobal(serverName, includeUnmonitored, true);

        RegisteredProducts products = RegisteredProducts.getInstance();
        // The string codes become ProductCode and InstallationCode objects through the
        // RegisteredProducts singleton before the database lookup.
        ProductCode product = products.produceProduct(productCode);
        InstallationCode installation = products.produceInstallation(installationCode);

        m_installation = DbInstallation.loadByServerProductAndType(dbServer, product, installation, includeUnmonitored, true);
    }
    public Installation(String productCode, String installationCode) throws PssInternalException
    {
        MainThread.verifyNotMainThread();

        RegisteredProducts products = RegisteredProducts.getInstance();
        ProductCode product = products.produceProduct(productCode);
        InstallationCode installation = products.produceInstallation(installationCode);

        m_installation = DbInstallation.loadByProductAndTypeUnique(product, installation, false, true);
    }

    public boolean isAgent() throws PssInternalException
    {
        return m_installation.getType().getIsAgent();
    }

    public boolean isPerInstance() throws PssInternalException
    {
        // Decided by AgentWithStatus from the installation type, not read from a field on the
        // record.
        return AgentWithStatus.isPerInstance(m_installation.getType());
    }

    public int getId()
    {
        return m_installation.getId();
    }

    public String getServerName() throws PssInternalException
    {
        return m_installation.getServer().getName();
    }
}
