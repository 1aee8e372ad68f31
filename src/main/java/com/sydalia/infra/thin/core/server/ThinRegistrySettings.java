/*
 * Lazily created singleton over the thin settings branch of the registry, built by
 * CachedRegistryTree with a local XML file path as its backup cache. The constants name keys read
 * by the thin server classes. refresh drops the instance, so the next getInstance call builds a
 * new one and reads the settings again.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;

public class ThinRegistrySettings extends CachedRegistryTree
{
	public	static final String SETTING_MAX_ACCEPTED_SOCKETS = "max-accepted-sockets";
	public	static final String SETTING_MAX_INSTANCES_PER_USER = "max-instances-per-user"; 
	public	static final String SETTING_MAX_TIMEOUTS = "timeouts-max";
	public	static final String SETTING_IP_SOCKETS_PER_SLICE = "ip-sockets-allowed-per-slice";
	public	static final String SETTING_MAX_DATA_QUEUE_ELEMENTS = "max-data-queue-elements";
	public	static final String SETTING_MAX_CONSUME_QUEUE_ELEMENTS = "max-consume-queue-elements";
	public	static final String SETTING_WAIT_FOR_SSL_TIMEOUT = "wait-for-ssl-timeout";
	
	private	static volatile ThinRegistrySettings m_instance;
	
	private ThinRegistrySettings() throws PssInternalException
	{
		super("/registry/products/infrastructure/thin/settings/", "", "./infra/backup/thin_registry_cache.xml");
	}

	public static synchronized ThinRegistrySettings getInstance() throws PssInternalException
	{
		if(m_instance == null)
			m_instance = new ThinRegistrySettings();
		return m_instance;
	}
	
	public static void refresh()
	{
		// Not synchronized with getInstance; callers that already hold the old instance keep using
		// it.
		m_instance = null;
	}
}
