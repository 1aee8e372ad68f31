/*
 * Exposes the main server's host and port, read from a cached registry tree rooted at
 * REGISTRY_PATH, through one lazily created shared instance. getInstance builds that instance on
 * its first call, and clearCache drops it so that the next getInstance constructs a fresh one.
 */
package com.sydalia.infra.main.core.registry;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;

public class MainRegistryDetails extends CachedRegistryTree
{
	public static final String REGISTRY_PATH = "/registry/products/infrastructure/main/details/";
	
	// settings
	public static final String SETTING_MAIN_HOST = "host";
	public static final String SETTING_MAIN_PORT = "port";
	/**
	 * This class never reads this key itself; MainStartup.isMainInitialized reads it under the
	 * same path, next to the host key.
	 */
	public static final String SETTING_MAIN_INITIALIZED = "main-initialized";
	
	// singleton members
	private static volatile MainRegistryDetails m_instance = null;
	
	private MainRegistryDetails()  throws PssInternalException
	{
		super(REGISTRY_PATH, "", null);
	}

	public static synchronized MainRegistryDetails getInstance() throws PssInternalException
	{
		if (m_instance == null)
			m_instance = new MainRegistryDetails();
		
		return m_instance;
	}
	
	public static void clearCache()
	{
		// This is not synchronized with getInstance. Callers that already hold the old instance
		// keep using it, and only later getInstance calls get a new one.
		m_instance = null;
	}
	
	public String getMainHost() throws PssInternalException
	{
		return getSetting(SETTING_MAIN_HOST);
	}
	
	public int getMainPort() throws PssInternalException
	{
		return getSettingInt(SETTING_MAIN_PORT);
	}
}
