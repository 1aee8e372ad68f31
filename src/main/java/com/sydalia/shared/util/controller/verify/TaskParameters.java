/*
 * Collects server names, server ids, products, aliases and agent ids describing what a rule set is
 * checked against, plus an optional output writer. Adding a server or product also records a
 * path-like alias, and adding a product with an installation part looks up its server in the
 * database. equals and hashCode depend only on the text built by toString from these lists, not on
 * the inherited map entries, so the hash changes whenever a list changes.
 */
package com.sydalia.shared.util.controller.verify;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskParameters extends HashMap<String, Object>
{

	public Writer getOutputWriter()
	{
		return m_outputWriter;
	}
	public void setOutputWriter(Writer writer)
	{
		m_outputWriter = writer;
	}
	public void addServer(String serverName)
		throws PssInternalException
	{
		// Only this name-based overload checks the calling thread; the id-based and proxy-based
		// overloads do not.
		MainThread.verifyNotMainThread(); 
		m_servers.add(serverName);
		// For example, server "web1" gives the alias "/server_n_code/web1/IN".
		String alias = getServerAlias(serverName);
		addAlias(alias);
	}

	public void addServer(int serverId) throws PssInternalException
	{
		m_serverIds.add(serverId);
	}

	public List<Integer> getServersIds()
	{
		return m_serverIds;
	}

	public void addServer(String serverName, int proxyId)
	{
		m_servers.add(serverName);
		// The proxy alias comes first. For example, proxy 7 and server "web1" give
		// "/proxy/7/server_n_code/web1/IN".
		String alias = getProxyAlias(proxyId) + getServerAlias(serverName);
		addAlias(alias); 
	}

	public List<String> getServers()
	{
		return m_servers;
	}

	public void addProduct(String productCode)
	{
		m_products.add(productCode);
		// The server lookup runs before the alias is added, so a failed lookup still leaves the
		// product and its alias recorded.
		addProductServer(productCode);
		String alias = getProductAlias(productCode);
		addAlias(alias);
	}

	public void addProduct(String productAndCodeAlias, int proxyId)
	{
		m_products.add(productAndCodeAlias);
		addProductServer(productAndCodeAlias,proxyId);
		String proxyAlias = getProxyAlias(proxyId);
		String alias = proxyAlias + getProductAlias(productAndCodeAlias) ;
		addAlias(alias);
	}
	
	private void addProductServer(String alias)
	{
		try {
			// The text is split at its first '/'. For example, "P/I" gives product "P" and
			// installation "I". Text without a slash adds no server.
			int pos = alias.indexOf("/");
			if (pos == -1)
			{
				return;
			}
			String product = alias.substring(0, pos);
			String installation = alias.substring(pos + 1);
			InstallationCode installationCode = RegisteredProducts.getInstance().produceInstallation(installation);
			ProductCode productCode= RegisteredProducts.getInstance().produceProduct(product); 
			
			DbInstallation dbInstallation = DbInstallation.loadByProductAndTypeUnique(productCode, installationCode, false, true);
			// Goes through the name-based addServer, so the server's alias is recorded as well.
			addServer(dbInstallation.getServer().getName());
		}
		catch (PssInternalException ex)
		{
			// Dont add the server 
		}
	}
	private void addProductServer(String alias,int proxyId)
	{
		try {
			int pos = alias.indexOf("/");
			if (pos == -1)
			{
				return;
			}

			String product = alias.substring(0, pos);
			String installation = alias.substring(pos + 1);
			RegisteredProducts registeredProducts = RegisteredProducts.getInstance();

			InstallationCode installationCode = registeredProducts.produceInstallation(installation);
			ProductCode productCode = registeredProducts.produceProduct(product); 
			DbProxy dbProxy = DbProxy.loadById(proxyId,true);
			DbInstallation dbInstallation = DbInstallation.loadByProductAndType(dbProxy,productCode, installationCode, false, true);
			// With a proxy, only the server's numeric id is stored and no server alias is added.
			addServer(dbInstallation.getServer().getId());
		}
		catch (PssInternalException ex)
		{
			// Dont add the server 
		}
	}
	public List<String> getProducts()
	{
		return m_products;
	}

	public List<String> getAliases()
	{
		return m_alias;
	}

	public void addAgentId(String agentId)
	{
		m_agentIds.add(agentId);
	}

	private void addAlias(String alias)
	{
		// Aliases are kept unique, so adding the same product twice leaves one alias but two
		// product entries.
		if (!m_alias.contains(alias))
		{
			m_alias.add(alias);
		}
	}

	private String getProxyAlias(int proxyId)
	{
		return "/proxy/" + proxyId;
	}

	private String getProductAlias(String productCode)
	{
		return "/product_n_code/" + productCode;
	}

	private String getServerAlias(String serverName)
	{
		return "/server_n_code/" + serverName + "/IN";
	}

	public List<String> getAgentIds()
	{
		return m_agentIds;
	}

	private Writer m_outputWriter;
	private List<Integer> m_serverIds = new ArrayList<Integer>();
	private List<String> m_servers = new ArrayList<String>();
	private List<String> m_alias = new ArrayList<String>();
	private List<String> m_products = new ArrayList<String>();
	private List<String> m_agentIds = new ArrayList<String>();

	public boolean equals(Object obj){
		if (obj == this){
			return true;
		}
		if (!(obj instanceof TaskParameters)){
			return false;
		}
		TaskParameters other = (TaskParameters)obj;
		// Two instances are equal when their lists render to the same text, whatever their map
		// entries or writer.
		return toString().equals(other.toString());
	}
	
	public int hashCode(){
		return toString().hashCode();
	}
	/**
	 * The lists are appended in a fixed order: server ids, products, servers, aliases, then
	 * agents. A comma follows each non-empty list except agents.
	 */
	public String toString()
	{
		StringBuilder strBuf = new StringBuilder();
		addServerIds(strBuf);
		addProducts(strBuf);
		addServers(strBuf);
		addAliases(strBuf);
		addAgents(strBuf);
		return strBuf.toString();
	}

	private void addAgents(StringBuilder strBuf)
	{
		strBuf.append (new EnhancedList(m_agentIds).toNiceString());
	}
	private void addAliases(StringBuilder strBuf)
	{
		strBuf.append (new EnhancedList(m_alias).toNiceString());
		if (m_alias.size() > 0)
		{
			addSeperator(strBuf);
		}
	}
	private void addServers(StringBuilder strBuf)
	{
		strBuf.append (new EnhancedList(m_servers).toNiceString());
		if (m_servers.size() > 0)
		{
			addSeperator(strBuf);
		}
	}
	private void addProducts(StringBuilder strBuf)
	{
		strBuf.append (new EnhancedList(m_products).toNiceString());
		if (m_products.size() > 0)
		{
			addSeperator(strBuf);
		}
	}
	private void addServerIds(StringBuilder strBuf)
	{
		strBuf.append (new EnhancedList(m_serverIds).toNiceString());
		if (m_serverIds.size() > 0)
		{
			addSeperator(strBuf);
		}
	}
	private void addSeperator(StringBuilder strBuf)
	{
		strBuf.append(",");
	}
}
