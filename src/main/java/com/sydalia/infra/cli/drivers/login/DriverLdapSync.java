package com.sydalia.infra.cli.drivers.login;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.login.ldap.LdapToI3SyncService;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Synchronizes the framework's roles, users and their links with LDAP now, on the main JVM.
 */
public class DriverLdapSync extends DriverRunThroughMainLocally
{
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		LdapToI3SyncService.getInstance().syncNow();
	}
}
