/*
 * Lazily creates one shared instance that maps a "server-port" key to a proxy id stored as a
 * string. reset drops the instance, so the next getInstance returns a new, empty map; references
 * taken earlier still point to the old map.
 */
package com.sydalia.infra.communication.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

/**
 * Caches the belonging of a given server (and port) to a proxy as long as the
 * application lives, until reset() is called.
 */

public final class ProxyServersBelonging {
    private static ProxyServersBelonging m_instance = null;
    private Hashtable<String, String> m_proxyServersBelonging;

    private ProxyServersBelonging() throws PssInternalException {
        m_proxyServersBelonging = new Hashtable<String, String>();
    }

    public synchronized static ProxyServersBelonging getInstance() throws PssInternalException {
        if (m_instance == null) {
            m_instance = new ProxyServersBelonging();
        }

        return m_instance;
    }

    public synchronized static void reset() throws PssInternalException {
        m_instance = null;
    }

    public Integer getProxyIdByServerAndPort(String server, int port) {
        // For example, server "db1" and port 1521 give the key "db1-1521". An unknown key returns
        // null.
        String proxyId = m_proxyServersBelonging.get(server + "-" + port);
        if (proxyId == null) {
            return null;
        }
        return Integer.parseInt(proxyId);
    }

    /**
     * The call is ignored if any argument is null. Otherwise the remove-then-put replaces any
     * earlier id for that key.
     */
    public void addProxyIdByServerAndPort(Integer proxyId, String server, Integer port) {
        if (proxyId == null || port == null || server == null) {
            return;
        }

        m_proxyServersBelonging.remove(server + "-" + port);
        m_proxyServersBelonging.put(server + "-" + port, String.valueOf(proxyId));
    }
}
