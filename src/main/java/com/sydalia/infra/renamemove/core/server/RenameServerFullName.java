/*
 * Changes a server record's full name and propagates the change. invoke sets the name and stores
 * it with update, then calls RenameServer.updateServers with the server's name and proxy. Last it
 * syncs that proxy and sends one informer request with event RENAME-SERVER-FULL-NAME that names
 * the updated server.
 */
package com.sydalia.infra.renamemove.core.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.SyncProxy;

public class RenameServerFullName {

    private DbServer m_server;
    private String m_serverFullName;

    /**
     * The server object is kept and changed in place, so the caller's DbServer carries the new
     * full name once invoke has run.
     */
    public RenameServerFullName(DbServer server, String serverFullName) {

        m_server = server;
        m_serverFullName = serverFullName;
    }

    public void invoke() throws PssInternalException {

        m_server.setFullName(m_serverFullName);
        // The record is written before the servers update, the proxy sync and the informer
        // request, so those later steps run after the new full name is stored.
        m_server.update();

        RenameServer.updateServers(m_server.getName(), m_server.getProxy());
        
        syncAndinform();
    }
    
    /**
     * The proxy id is read from the stored server on each use rather than cached, and the sync
     * finishes before the informer request is built and sent.
     */
    protected void syncAndinform() throws PssInternalException {
        
        SyncProxy.syncToProxy(m_server.getProxy().getId(), true, false, false, false, true);
        
        InformerParameters informerParameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), RegisteredProductInfrastructure.INSTALLATION_BA.getCode(), 
                null, m_server.getProxy().getId(), "RENAME-SERVER-FULL-NAME");
        informerParameters.addFreeParameter("updated-server", m_server.getName());
        
        InformerRequestor requestor = new InformerRequestor();
        requestor.addRequest(informerParameters);
        requestor.send();
    }
}
