/*
 * Resolves a reported server name to the name of a matching known server under a proxy. It runs
 * ServerLocator with the reported name given as both lookup names. invoke returns the located
 * server's name, or an empty string when nothing matches.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.shared.util.exception.PssInternalException;

public class LocateServer {
    private String m_origName;
    private DbProxy m_dbProxy;

    public LocateServer(DbProxy dbProxy, String origName) {
        m_origName = origName;
        m_dbProxy = dbProxy;
    }

    public String invoke() throws PssInternalException {
        String useName;
        ServerLocator locator = new ServerLocator(m_origName, m_origName, 0, true, false, true, true, m_dbProxy);
        DbServer dbServer = locator.locate();
        if (dbServer != null) {
            useName = dbServer.getName();
        } else {
            useName = "";
        }
        return useName;
    }
}
