package com.sydalia.infra.cli.drivers.mi3;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Attaches a node (a proxy FocalPoint) to this main, as the attach screen does, and reports the
 * action items that result. The node is logged in to with its own framework user and password.
 */
public class DriverAttach extends DriverRunThroughMainLocally
{
	public static final String PROXY_SERVER = "proxy-server";
	public static final String PROXY_PORT = "proxy-port";
	public static final String PROXY_ALIAS = "proxy-alias";
	public static final String PROXY_USER = "proxy-i3-user";
	public static final String PROXY_ENCRYPTED_PASSWORD = "proxy-i3-encrypted-password";
	public static final String PROXY_CLEAR_PASSWORD = "proxy-i3-clear-password";
	public static final String ENCRYPTION_FOLDER = "encryption-folder";
	public static final String RELAY_TO_MAIN = "relay-to-main";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(PROXY_SERVER);
		getArguments().addValidArgument(PROXY_PORT);
		getArguments().addValidArgument(PROXY_ALIAS);
		getArguments().addValidArgument(PROXY_USER);
		getArguments().addValidArgument(PROXY_ENCRYPTED_PASSWORD);
		getArguments().addValidArgument(PROXY_CLEAR_PASSWORD);
		getArguments().addValidArgument(ENCRYPTION_FOLDER);
		getArguments().addValidArgument(RELAY_TO_MAIN);
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		String proxyServer = getArguments().getArgument(PROXY_SERVER, true);
		int proxyPort = getArguments().getArgumentAsInteger(PROXY_PORT, true);
		// Without an alias the attach takes the node's own alias.
		String proxyAlias = getArguments().getArgument(PROXY_ALIAS, false);
		String encryptionFolder = getArguments().getArgumentWithDefault(ENCRYPTION_FOLDER, "crypt");
		boolean relayToMain = getArguments().getArgumentAsBooleanWithDefault(RELAY_TO_MAIN, false);
		
		String user = getArguments().getArgument(PROXY_USER, true);
		String encryptedPassword = getArguments().getArgument(PROXY_ENCRYPTED_PASSWORD, false);
		if (encryptedPassword == null)
		{
			encryptedPassword = new I3Encrypt().encrypt(getArguments().getArgument(PROXY_CLEAR_PASSWORD, true));
		}
		
		ActionItems items = new Attach(null, proxyServer, proxyPort, proxyAlias, encryptionFolder,
			user, encryptedPassword, false, relayToMain, null).invoke(false);
		
		actionItemsReport(items);
	}
}
