package com.sydalia.shared.connectionpool;

import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * download and manipulate global connection pool information using synchronized access (client)
 *
 */
public class ConnectionPoolMove
{
	/**
	 * Pool maps are rebuilt from the registry on every update call and shared by the single
	 * instance; the synchronized methods keep calls from rebuilding them at the same time.
	 */
	private static ConnectionPoolMove cpd = null;
	private static HashMap<String, HashMap<String, String>> poolsHm = null;
	private static HashMap<String, String> aliasProperties = null;
	private static HashMap<String, String> poolsType = null;
	
	private ConnectionPoolMove()
	{
	}
	
	/**
	 * Returns ConnectionPoolMove instance
	 * 
	 * @return instance of the ConnectionPoolMove
	 */
	public synchronized static ConnectionPoolMove getInstance()
	{
		if (cpd == null)
		{
			cpd = new ConnectionPoolMove();
		}
		
		return cpd;
	}
	
	/**
	 * Aliases are stored as properties of the pool, so aliases have to be separated from pools.
	 * This is the first method to handle that.
	 */
	private void initPools()
	{
		aliasProperties = new HashMap<String, String>();
		poolsHm = new HashMap<String, HashMap<String, String>>();
		poolsType = new HashMap<String, String>();

		try
		{
			RegistryRequestBuilder rrb = new RegistryRequestBuilder(1);
			rrb.addGet(2, "registry/connection-pools/jdbc/pools");
			RegistryResponseHandler rrh = rrb.sendRequestToFocal();

			Element e = rrh.getResponse(2);
			Element pools = e.getChild("pools");
			handlePools(XmlUtility.getChildren(pools));
		}
		catch (PssInternalException re)
		{
			// On failure the maps stay empty, so the caller goes on with no pools.
			System.out.println("+FAIL");
			System.out.println("+17310:Unable to retrieve pool information from the registry because: %reason%");
			System.out.println("+PARAM reason=" + StringUtil.findAndReplace(re.getMessage(), "\n", " "));
			return;
		}
	}
	
	/**
	 * parse list of global registry connection pools and convert them to pool aliases map and pools map
	 * 
	 * @param pools
	 */
	private void handlePools(List<Element> pools)
	{
		for (int counter = 0; counter < pools.size(); counter++)
		{
			HashMap<String, String> hm = new HashMap<String, String>();
			Element e = pools.get(counter);
			String name = e.getName();
			List<Element> params = XmlUtility.getChildren(e);
			for (int paramCounter = 0; paramCounter < params.size(); paramCounter++)
			{
				Element param = params.get(paramCounter);
				hm.put(param.getName(), param.getText());
			}
			// A pool entry with an "alias" child is recorded only as an alias naming its target;
			// all others are stored as full pools.
			if (hm.containsKey("alias"))
			{
				poolsType.put(name, "alias");
				aliasProperties.put(name, hm.get("alias"));
			}
			else
			{
				poolsType.put(name, "pool");
				poolsHm.put(name, hm);	
			}
		}
	}
	
	
	/**
	 * initialize connection pool information and updates all pools in the global registry.
	 * @throws Exception
	 */
	private synchronized void updateAllPools() throws Exception
	{
		initPools();
		Iterator<String> itor = poolsType.keySet().iterator();
		while (itor.hasNext())
		{
			String poolName = itor.next();
			// The hsql, events and main pools are never rewritten.
			if (poolsType.get(poolName).equals("pool") && !poolName.equals("hsql") && !poolName.equals("events") && !poolName.equals("main"))
			{	
				updatePool(poolName);
			}
		}
	}
	
	/**
	 * initialize connection pool information and updates a given pool in the global registry
	 * @param poolName
	 * @throws Exception
	 */
	public synchronized void updatePool(String poolName ) throws Exception
	{
		String value;
		String host;
		String dbName;
		String urlTag;
		int port;

		initPools();
		
		// A name that is an alias is followed to the real pool. An unknown name gives no entry in
		// poolsHm, so the lookups below throw NullPointerException.
		String origingalPoolName = getOriginalPool(poolName);

		HashMap<String, String> poolHm = poolsHm.get(origingalPoolName);
		
		host = poolHm.get("host");
		dbName = poolHm.get("db-name");

		// The signature is derived from the pool name, host and database name together, so
		// changing any of them changes the stored value.
		value = new I3Encrypt().encrypt(origingalPoolName + host + dbName );
		urlTag = poolHm.get("url");
		
		String instanceName = null;
		if (urlTag.indexOf("\\") != -1)
		{
			// For a URL holding a backslash, the instance name is the host plus the text from the
			// backslash up to one character before "database="; this throws if "database=" is
			// absent.
			instanceName = host + urlTag.substring(urlTag.indexOf("\\"), urlTag.indexOf("database=") - 1);
		}
		
		DBTypes type = DBTypes.getDBType(poolHm.get("type"));
		port = 0;
		if(poolHm.get("port") != null)
		{
		    port = Integer.parseInt(poolHm.get("port"));
		}
		String HSQLLocation = "";
		if (poolHm.get("type").equals("hsql"))
		{
			String url = poolHm.get("url");
			int pos = url.lastIndexOf(':');
			if (pos != -1)
			{
				HSQLLocation = url.substring(pos + 1, url.length());
			}
			dbName = "";
		}
		
		RegistryRequestBuilder rrb = new RegistryRequestBuilder(1);
		// Each value is deleted in step 1 and then set in step 2, so the old value is gone before
		// the new one is written.
		rrb.addDelete(1, "registry/connection-pools/jdbc/pools/" + origingalPoolName + "/" + "signature-password");
		rrb.addSet(2, "registry/connection-pools/jdbc/pools/" + origingalPoolName + "/" + "signature-password", value);
		rrb.addDelete(1, "registry/connection-pools/jdbc/pools/" + origingalPoolName + "/" + "url");
		rrb.addSet(2, "registry/connection-pools/jdbc/pools/" + origingalPoolName + "/" + "url", JdbcUrlBuilder.getJdbcUrl(type, host, port, dbName, HSQLLocation, origingalPoolName, instanceName, null, null, null));
		
		rrb.sendRequestToFocal();
		
	}
	
	/**
	 * gets original pool name for a given alias while checking if the pool or alias exists in global registry
	 * @param poolName
	 * @return original pool name
	 */
	private String getOriginalPool(String poolName)
	{
		String type = poolsType.get(poolName);
		String name = poolName;
		// Aliases are followed until a non-alias is reached; a cycle of aliases would never end.
		// The == test relies on the types being the same interned literals put in handlePools.
		while (type == "alias")
		{
			name = aliasProperties.get(name);
			type = poolsType.get(name);
		}
		return name;
	}
	
	/**
	 * If one parameter is supplied it will update only the matching pool, else it will update all pools.
	 * 
	 * @param args
	 */
	public static void main (String[] args)
	{
		try
		{
			ConnectionPoolMove cpm = getInstance();
			// Exactly one argument updates that pool; any other count updates all pools.
			if (args.length == 1)
			{			
				cpm.updatePool(args[0]);
			}
			else
			{
				cpm.updateAllPools();
			}
		}
		catch (Throwable th)
		{
			System.out.println("Received the following error "+th.getMessage());
			th.printStackTrace();
		}
	}
}
