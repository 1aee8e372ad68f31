/*
 * Records and removes per-proxy ignore marks for one dashboard item key in the database, where an
 * expiry is an epoch-millisecond time or null for no expiry. Both public operations first purge
 * every stored mark whose expiry has passed, then act on the row that matches this proxy and key.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.db.DbDashboardIgnore;
import com.sydalia.infra.db.DbDashboardIgnores;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;

public class DashboardIgnoreHandle
{
    private DbProxy m_proxy;
    private String m_key;

    public DashboardIgnoreHandle (DbProxy proxy, String key)
    {
        m_proxy = proxy;
        m_key = key;
    }
    public void delete ()
            throws PssInternalException
    {
        deleteExpired ();

        DbDashboardIgnore ignore = DbDashboardIgnore.loadByProxyAndKey (m_proxy, m_key, true);
        ignore.delete ();
    }
    /**
     * Creates the mark when none exists for this proxy and key, and otherwise overwrites the
     * expiry of the existing row, so repeated calls keep a single row.
     */
    public void add (Long expireTime)
            throws PssInternalException
    {
        deleteExpired ();

        DbDashboardIgnore ignore = DbDashboardIgnore.loadByProxyAndKey (m_proxy, m_key, false);
        if (ignore == null) {
            ignore = new DbDashboardIgnore ();
            ignore.setItemKey (m_key);
            ignore.setProxy (m_proxy);
            ignore.setExpire (expireTime);

            ignore.add ();
        } else {
            ignore.setExpire (expireTime);
            ignore.update ();
        }
    }
    private void deleteExpired ()
            throws PssInternalException
    {
        for (DbDashboardIgnore ignore : DbDashboardIgnores.loadAll ()) {
            if (ignore.getExpire () == null) continue;
            // A mark whose expiry equals the current time counts as expired and is deleted.
            if (ignore.getExpire () > System.currentTimeMillis ()) continue;
            ignore.delete ();
        }
    }
}
