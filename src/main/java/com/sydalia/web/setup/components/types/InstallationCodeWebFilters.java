/*
 * Defines the installation code "WWWEB", whose installations are always connected to an instance.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * @see InstallationCode
 */
public class InstallationCodeWebFilters extends InstallationCode
{
	/**
	 * Class constructor.
	 */
	public InstallationCodeWebFilters()
	{
		super("WWWEB");
	}

	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
