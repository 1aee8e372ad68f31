/*
 * Keeps one lazily created cache of DB proxies loaded from the thin cache XML file, plus a map
 * from proxy, host and instance to translated instance ids. Alias lookups that miss reload the
 * file once before failing. Instance ids are resolved through ThinInstance once and then served
 * from the map. clearCache drops the instance so the next getInstance reloads everything from the
 * file.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.sts.core.StsDeletedInstances;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class ThinCache {
	
	private static volatile ThinCache m_intance = null;
	
	private DbProxies m_proxies;
	private HashMap<String, Integer> m_instances;
	private static final String THIN_CACHE_PATH = "./infra/backup/thin_cache.xml";

	private ThinCache() throws PssInternalException{
		m_proxies = DbProxies.loadAll(true, THIN_CACHE_PATH);
		m_instances = new HashMap<>();
	}
	
	public static ThinCache getInstance() throws PssInternalException {
		if (m_intance == null) {
			m_intance = new ThinCache();
		}

		return m_intance;
	}

	/**
	 * A null alias yields the first loaded proxy; an unknown alias reloads the file and then looks
	 * it up again, throwing InfraException if it is still absent.
	 */
	public DbProxy getProxy(String alias) throws PssInternalException {
		if (alias == null) {
			return m_proxies.getFirst();
		}
		DbProxy proxy = getProxy(alias, false);
		if (proxy != null) {
			return proxy;
		}
		m_proxies = DbProxies.loadAll(true, THIN_CACHE_PATH);
		return getProxy(alias, true);
	}
	
	private DbProxy getProxy(String alias, boolean mandatory) throws PssInternalException{
		for (DbProxy proxy : m_proxies) {
			if (proxy.getAlias().equals(alias)) {
				return proxy;
			}
		}
		if(!mandatory){
			return null;
		}
		throw new InfraException(null, "proxy " + alias + " not found");
	}

	public int getTranlatedInstanceId(DbProxy proxy, String host, String instance, ThinInstance thinInstance)
			throws PssInternalException {
		// For proxy id 3, host "h" and instance "i" the key is "3 h i".
		String key = proxy.getId() + " " + host + " " + instance;
		Integer id = m_instances.get(key);
		if (id != null) {
			return id;
		}
		DbInstance dbInstance;
		try {
			dbInstance = thinInstance.getExistingInstance(true);
		} catch (Exception e) {
			// A failed lookup is reported as "SSL:" + host + "_" + instance before the exception
			// is thrown.
			StsDeletedInstances.getInstance().report("SSL:" + host + "_" + instance);
			throw new InfraException(e, "instance not found");
		}
		id = dbInstance.getTranslatedId();
		addInstance(key, id);
		return id;
	}

	/**
	 * Copy-on-write: a new map is filled and then swapped in, so a reader holding the old map
	 * never sees it change.
	 */
	private void addInstance(String key, Integer id) {
		HashMap<String, Integer> instances = new HashMap<>(m_instances.size() + 1);
		instances.putAll(m_instances);
		instances.put(key, id);
		m_instances = instances;
	}

	public static void clearCache() {
		m_intance = null;
		
	}

}
