package com.sydalia.infra.cli.drivers.services;

import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.services.core.ServicesManager;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Sets the account the services of a Windows server run under (local system, or a user with its
 * password and domain) and reinstalls the services with it.
 */
public class DriverServicesAuthenticationUpdate extends ScriptDriver
{
	public static final String MODE = "mode";
	public static final String USER = "user";
	public static final String ENCRYPTED_PASSWORD = "encrypted-password";
	public static final String CLEAR_PASSWORD = "clear-password";
	public static final String DOMAIN = "domain";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("server");
		getArguments().addValidArgument("proxy-alias");
		getArguments().addValidArgument(MODE);
		getArguments().addValidArgument(USER);
		getArguments().addValidArgument(ENCRYPTED_PASSWORD);
		getArguments().addValidArgument(CLEAR_PASSWORD);
		getArguments().addValidArgument(DOMAIN);
		super.addValidArguments();
	}
	
	@Override
	public void doWork() throws PssInternalException
	{
		DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(true, false);
		String mode = getArguments().getArgument(MODE, true);
		
		String user = null;
		String encryptedPassword = null;
		String domain = null;
		// In local system there is nothing else to set
		if (ServiceAuthenticationMode.getEnumByName(mode).equals(ServiceAuthenticationMode.USER))
		{
			user = getArguments().getArgument(USER, true);
			encryptedPassword = getArguments().getArgument(ENCRYPTED_PASSWORD, false);
			if (encryptedPassword == null)
			{
				encryptedPassword = new I3Encrypt().encrypt(getArguments().getArgument(CLEAR_PASSWORD, true));
			}
			domain = getArguments().getArgument(DOMAIN, false);
		}
		
		new ServicesManager(dbServer).update(mode, user, encryptedPassword, domain);
	}
}
