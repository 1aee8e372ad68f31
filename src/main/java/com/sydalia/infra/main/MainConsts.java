package com.sydalia.infra.main;

/**
 * A class holding static final vars that are used by the Main service
 * 
 */
public class MainConsts
{
	/**
	 * The connection pool ID of the Main service
	 * 
	 */
	public static final String CONNECTION_POOL = "main";

	/**
	 * The prefix placed before every proxy number (e.g. "proxy14").
	 * 
	 */
	public static final String REGISTRY_SPECIFIC_PREFIX = "proxy";

	/**
	 * The PssConfig key under which the list of proxies is stored
	 * (e.g. "/main/registry_proxies")
	 * 
	 */
	public static final String REGISTRY_PROXIES = "registry_proxies";

	/**
	 * The PssConfig key path of a specific proxy, without its number
	 * ("/main/registry_proxies/proxy").
	 * 
	 */
	public static final String REGISTRY_SPECIFIC = "/main/" 
					+ REGISTRY_PROXIES
					+ "/"
					+ MainConsts.REGISTRY_SPECIFIC_PREFIX;
}
