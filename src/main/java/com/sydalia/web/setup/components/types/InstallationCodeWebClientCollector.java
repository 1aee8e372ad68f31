/*
 * Defines the installation code "WWCOL", whose installations are not always connected to an
 * instance.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * @see InstallationCode
 */
public class InstallationCodeWebClientCollector extends InstallationCode
{
	/**
	 * Class constructor.
	 */
	public InstallationCodeWebClientCollector()
	{
		super("WWCOL");
	}

	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return false;
	}
}
