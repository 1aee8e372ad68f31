/*
 * Snapshot, taken once at construction, of the ignore marks that have not expired, mapped from a
 * proxy-and-item key to an expiry that can be null.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.db.DbDashboardIgnore;
import com.sydalia.infra.db.DbDashboardIgnores;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class IgnoredItems
{
    private HashMap<String, Long> m_ignored = new HashMap<String, Long> ();

    public IgnoredItems ()
            throws PssInternalException
    {
        for (DbDashboardIgnore ignore : DbDashboardIgnores.loadNotExpired ()) {
            String key = getKey (ignore.getProxy ().getId (), ignore.getItemKey ());
            m_ignored.put (key, ignore.getExpire ());
        }
    }
    public static String getKey (int proxyId, String dashboardKey)
    {
        // Joins proxy id and key with a space, e.g. 7 and "FooItem_42" give "7 FooItem_42";
        // DashboardItemBase builds its lookup key through this same method.
        return proxyId + " " + dashboardKey;
    }
    public boolean isIgnored (String key)
    {
        // Uses containsKey, so a mark with a null expiry still counts as ignored.
        if (m_ignored.containsKey (key)) return true;
        return false;
    }
    public Long getExpiration (String key)
    {
        return m_ignored.get(key);
    }

}
