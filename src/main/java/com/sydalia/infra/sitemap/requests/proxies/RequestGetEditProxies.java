/*
 * Lists proxies like its parent, but only those the user may execute.
 */
package com.sydalia.infra.sitemap.requests.proxies;

public class RequestGetEditProxies extends RequestGetProxies {
	public static final String REQUEST_TYPE = "get-edit-proxies";

	public RequestGetEditProxies() {
		m_executePermission = true;
	}
}
