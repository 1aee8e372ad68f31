/*
 * Gives access to the main settings registry tree at REGISTRY_PATH through one lazily built shared
 * instance. refresh discards that instance, so the next getInstance constructs a new tree.
 */
package com.sydalia.infra.main.core.registry;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;

public class MainRegistrySettings extends CachedRegistryTree
{
	public static final String REGISTRY_PATH = "/registry/products/infrastructure/main/settings/";
		
	// singleton members
	private static volatile MainRegistrySettings m_instance = null;
	
	private MainRegistrySettings()  throws PssInternalException
	{
		super(REGISTRY_PATH, "", null);
	}

	public static synchronized MainRegistrySettings getInstance() throws PssInternalException
	{
		if (m_instance == null)
			m_instance = new MainRegistrySettings();
		
		return m_instance;
	}
	
	public static void refresh()
	{
		// Dropping the reference is all this does; the next getInstance call builds the
		// replacement.
		m_instance = null;
	}
}
