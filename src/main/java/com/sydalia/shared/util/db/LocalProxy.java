/*
 * Static helper that returns the local proxy id as reported by PmdbManager.
 */
package com.sydalia.shared.util.db;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.exception.PssInternalException;

public class LocalProxy
{
    public static int getProxyIdOnI3fpServer() throws PssInternalException
    {
        return PmdbManager.getLocalProxyId();
    }
}
