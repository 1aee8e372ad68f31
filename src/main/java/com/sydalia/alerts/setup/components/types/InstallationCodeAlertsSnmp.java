/*
 * Installation code PUSNM, marked as not always connected to an instance.
 */
package com.sydalia.alerts.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeAlertsSnmp extends InstallationCode{

	public InstallationCodeAlertsSnmp() {
		super("PUSNM");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {
		return false;
	}
}
