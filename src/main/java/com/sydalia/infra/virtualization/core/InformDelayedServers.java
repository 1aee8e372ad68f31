/*
 * Collects servers whose uninstall notice is held back while tasks run, then sends all the notices
 * in one pass. removeServer appends to a synchronized list, so several threads can add servers.
 * syncAndInform first syncs the proxy, then sends an UNINSTALL informer event for each collected
 * server, skipping null entries.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.installers.server.ServerInformer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InformDelayedServers {
    private volatile List<DbServer> m_serversToRemove;

    public InformDelayedServers() {
        m_serversToRemove = Collections.synchronizedList(new LinkedList<DbServer>());
    }

    public void removeServer(DbServer dbServer) {
        m_serversToRemove.add(dbServer);
    }

    public void syncAndInform(int proxyId) throws PssInternalException {
        SyncProxy.syncToProxy(proxyId, true, false, false, true, true);
        for (DbServer dbServer : m_serversToRemove) {
            if (dbServer != null) {
                ServerInformer serverInformer = new ServerInformer(dbServer);
                serverInformer.inform("UNINSTALL");
            }
        }
    }
}
