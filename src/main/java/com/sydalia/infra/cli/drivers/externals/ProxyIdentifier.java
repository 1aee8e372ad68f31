/*
 * Pairs a proxy selection type with an optional parameter name whose value identifies the target.
 * The type constants are the values ProductGenericDriver compares against.
 */
package com.sydalia.infra.cli.drivers.externals;

public class ProxyIdentifier
{
	public static final String PROXY_IDENTIFIER_TYPE_ALL = "all";
	public static final String PROXY_IDENTIFIER_TYPE_LOCAL = "local";
	public static final String PROXY_IDENTIFIER_TYPE_SERVER = "server";
	public static final String PROXY_IDENTIFIER_TYPE_ENVIRONMENT = "environment";
	public static final String PROXY_IDENTIFIER_TYPE_PROXY = "proxy";
	/**
	 * These shared instances carry no parameter name.
	 */
	public static final ProxyIdentifier PROXY_IDENTIFIER_ALL = new ProxyIdentifier(PROXY_IDENTIFIER_TYPE_ALL);
	public static final ProxyIdentifier PROXY_IDENTIFIER_LOCAL = new ProxyIdentifier(PROXY_IDENTIFIER_TYPE_LOCAL);

	/**
	 * The name stays null when no parameter is given. It is read for server, proxy and environment
	 * lookups.
	 */
	private String m_parameterName = null;
	private String m_type;

	public ProxyIdentifier(String type)
	{
		m_type = type;
	}

	public ProxyIdentifier(String type, String parameter)
	{
		this(type);
		m_parameterName = parameter;
	}

	public String getParameterName() { return m_parameterName;	}

	public String getType()	{ return m_type; }
}
