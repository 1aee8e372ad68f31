/*
 * Swaps the proxy source of the proxies rowset for ProxiesCore.getViewAnyResourceProxies, under
 * its own request type.
 */
package com.sydalia.infra.main.requests;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.main.core.ProxiesCore;
import com.sydalia.shared.util.exception.PssInternalException;

public class RequestProxiesAnyResourceView extends RequestProxiesRowSet
{
	public static final String REQUEST_TYPE_OVERRIDE = "get-proxies-rowset-any-resource";
	
	/**
	 * The parent's doWork sets m_language and m_productCode before it calls this.
	 */
	@Override
	public DbProxies getDbProxies(int userId) throws PssInternalException
	{
		ProxiesCore proxiesCore = new ProxiesCore(userId, m_language, m_productCode);
		return proxiesCore.getViewAnyResourceProxies();
	}
}
