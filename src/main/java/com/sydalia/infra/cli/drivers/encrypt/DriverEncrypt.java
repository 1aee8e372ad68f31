/*
 * Prints the encrypted form of the "password" argument to standard output using I3Encrypt.
 * Authentication and permission checks are switched off and previous versions are allowed, so the
 * command needs no logged-in user. The permission and resource getters therefore return null.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;

public class DriverEncrypt extends ScriptDriver
{
	@Override
	public void doWork() throws PssInternalException
	{
		String password = getArguments().getArgument("password", true);
		try
		{
			String chiperPassword = new I3Encrypt().encrypt(password);
			// Printed directly to System.out rather than through CliLogger.
			System.out.println("Encrypted password is:\n" + chiperPassword);

		}
		catch (Exception ex)
		{
			// Any failure inside encrypt is wrapped with its cause kept.
			throw new InfraException(ex, ("error encrypting"));
		}
	}

	@Override
	protected boolean isPreviousVersionAllowed() throws PssInternalException
	{
		return true;
	}

	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("password");
		super.addValidArguments();
	}

	@Override
	protected boolean isPermissionsCheckRequired()
	{
		return false; // no need to check permissions allowed
	}

	@Override
	protected boolean isAuthenticationRequired()
	{
		return false; // no need to authenicate user
	}

	@Override
	protected Permission getRequiredPermission()
	{
		return null; // not in use since authentication is not requred
	}

	@Override
	protected Resource<?> getRequiredResource() throws PssInternalException
	{
		return null; // not in use since authentication is not requred
	}
}
