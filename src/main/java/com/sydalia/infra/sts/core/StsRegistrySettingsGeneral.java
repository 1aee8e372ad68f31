/*
 * Singleton registry tree for the STS settings shared by all servers, backed by a fixed registry
 * path and a cache file under ./infra/backup. refresh only clears the instance, so the next
 * getInstance constructs a new tree.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;

public class StsRegistrySettingsGeneral extends CachedRegistryTree
{
	private static final String REGISTRY_PATH = "/registry/products/infrastructure/sts/settings/";

	private static volatile StsRegistrySettingsGeneral m_instance = null;

	private StsRegistrySettingsGeneral() throws PssInternalException
	{
		super(REGISTRY_PATH, "", "./infra/backup/sts_registry_cache.xml");
	}

	public static synchronized StsRegistrySettingsGeneral getInstance() throws PssInternalException
	{
		if (m_instance == null)
		{
			m_instance = new StsRegistrySettingsGeneral();
		}
		return m_instance;
	}

	public static void refresh()
	{
		m_instance = null;
	}
}
