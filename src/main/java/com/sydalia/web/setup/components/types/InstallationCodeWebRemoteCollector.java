/*
 * Defines the installation code "WWREM", whose installations are not always connected to an
 * instance.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * @see InstallationCode
 */
public class InstallationCodeWebRemoteCollector extends InstallationCode
{
	/**
	 * Class constructor.
	 */
	public InstallationCodeWebRemoteCollector()
	{
		super("WWREM");
	}

	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return false;
	}
}
