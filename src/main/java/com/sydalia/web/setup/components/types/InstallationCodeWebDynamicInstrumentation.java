/*
 * Defines the installation code "WWDYN" and reports that its installations are always connected to
 * an instance.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

/**
 * @see InstallationCode
 */
public class InstallationCodeWebDynamicInstrumentation extends InstallationCode
{
	/**
	 * Class constructor.
	 */
	public InstallationCodeWebDynamicInstrumentation()
	{
		super("WWDYN");
	}

	@Override
	public boolean isAlwaysConnectedToInstance()
	{
		return true;
	}
}
