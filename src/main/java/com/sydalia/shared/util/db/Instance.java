/*
 * Wraps one DbInstance record, loaded either by numeric id or by technology, server and instance
 * name, and exposes its id and name. Both constructors call MainThread.verifyNotMainThread before
 * loading.
 */
package com.sydalia.shared.util.db;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;

public class Instance
 {
    private DbInstance    m_instance;

    public Instance(int instanceId) throws PssInternalException
    {
        MainThread.verifyNotMainThread();
        m_instance = DbInstance.loadById(instanceId, true);
    }

    public Instance(String technology, String serverName, String instanceName,
            boolean includeUnmonitored) throws PssInternalException
    {
        MainThread.verifyNotMainThread();

        if (serverName == null)
        {
            // A null server name falls back to the local name from SiteConfigParms, the same as in
            // Installation.
            serverName = new SiteConfigParms().getLocalName();
        }

        DbServer dbServer = DbServer.loadByNameGlobal(serverName,
                includeUnmonitored, true);

        // The technology string becomes a TechnologyCode through the RegisteredProducts singleton,
        // and includeUnmonitored applies to both the server lookup and the instance lookup.
        TechnologyCode technologyCode = RegisteredProducts.getInstance()
                .produceTechnology(technology);

        m_instance = DbInstance.loadByServerTechnologyAndName(dbServer,
                technologyCode, instanceName, includeUnmonitored, true);
    }

    public int getId() throws PssInternalException
    {
        return m_instance.getId();
    }

    public String getName() throws PssInternalException
    {
        return m_instance.getName();
    }
}
