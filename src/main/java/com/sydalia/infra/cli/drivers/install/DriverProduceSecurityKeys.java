package com.sydalia.infra.cli.drivers.install;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.security.core.ServerCryptFileEncryption;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

/**
 * Writes the communication crypt keys for a server to a file, encrypted with the server's security
 * password, as they are put in the crypt element of the server's setup file. Without a password
 * the one kept for the server is used (or a new one is made).
 */
public class DriverProduceSecurityKeys extends DriverRunThroughMainLocally
{
	public static final String SERVER = "server";
	public static final String SECURITY_CLEAR_PASSWORD = "security-clear-password";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(SERVER);
		getArguments().addValidArgument(SECURITY_CLEAR_PASSWORD);
		getArguments().addValidArgument("output-file");
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String server = getArguments().getArgument(SERVER, true);
		String clearPassword = getArguments().getArgument(SECURITY_CLEAR_PASSWORD, false);
		
		ServerCryptFileEncryption crypt = new ServerCryptFileEncryption(server, clearPassword);
		new XmlPrinter(crypt.produceCryptParametersToSetupFile()).print(getOutputFile("crypt_" + server));
	}
}
