/*
 * Defines the installation code "WWNCL" and reports that its installations are always connected to
 * an instance.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * @see InstallationCode
 */
public class InstallationCodeWebNewCollector extends InstallationCode
{
	/**
	 * Class constructor.
	 */
	public InstallationCodeWebNewCollector()
	{
		super("WWNCL");
	}

	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
