/*
 * Wraps one JDBC connection pool entry, named by a path below the pools folder, with its proxy;
 * remove deletes that entry and its synced file through RegistryWrapper, and
 * getPrefixForCreatePool builds the proxy's folder prefix.
 */
package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegistryConnectionPool
{
	private String m_name;
	private DbProxy m_proxy;

	/**
	 * @param poolName for example : "db/mssql_2008_prod/tcp_1433/int_jNetDirect_default"
	 */
	public RegistryConnectionPool(String poolName, DbProxy dbProxy)
	{
		m_name = poolName;
		m_proxy = dbProxy;
	}


	public void remove() throws PssInternalException
	{
		String path = "registry/connection-pools/jdbc/pools/" + m_name;
		RegistryWrapper.delete(path, m_proxy);
	}

	public String getPrefixForCreatePool() throws PssInternalException
	{
		String prefix = "/main/registry_proxies/proxy" + m_proxy.getId() + "/";
	
		return prefix;
	}
	
	
}
