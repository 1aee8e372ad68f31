/*
 * Singleton registry tree for the local server's own settings, located by the local site name.
 * Example: a server named alpha uses /registry/products/infrastructure/sts/hosts/alpha/settings/
 * and the file ./infra/backup/sts_registry_cache_alpha.xml. refresh clears the instance, so the
 * next getInstance constructs a new tree.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.CachedRegistryTree;
import com.sydalia.shared.util.registry.QuickRegistry;

public class StsRegistrySettingsServer extends CachedRegistryTree
{
	private static volatile StsRegistrySettingsServer m_instance = null;
	
	public StsRegistrySettingsServer() throws PssInternalException
	{
		super(getServerPath(), "", "./infra/backup/sts_registry_cache_" + getLocalServerName() + ".xml");
	}

	// makes sure the registry directory of the local server exists
	private static String getServerPath() throws PssInternalException
	{
		String serverRegistryPath = getServerPath(getLocalServerName());
		QuickRegistry.createDir(serverRegistryPath);
		return serverRegistryPath;
	}

	/**
	 * Public so that the settings path of any named server can be computed, not only the local
	 * one.
	 */
	public static String getServerPath(String serverName) throws PssInternalException
	{
		return "/registry/products/infrastructure/sts/hosts/" + serverName + "/" + "settings/";
	}

	private static String getLocalServerName() throws PssInternalException
	{
		return new SiteConfigParms().getLocalName();
	}

	public static synchronized StsRegistrySettingsServer getInstance() throws PssInternalException
	{
		if (m_instance == null)
		{
			m_instance = new StsRegistrySettingsServer();
		}
		return m_instance;
	}

	public static void refresh()
	{
		m_instance = null;
	}
}
