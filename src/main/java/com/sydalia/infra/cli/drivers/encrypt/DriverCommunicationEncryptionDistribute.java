/*
 * Per-server step of communication-encryption distribution, called by the scan base class for each
 * selected server except the local one. The listener is verified first. With "secured", crypt
 * parameters are handled in one of two ways. Either they are written to the server's setup file
 * and extracted remotely with the given credentials, or they are written to a local setup file and
 * the manual steps are thrown as an error. The server is then pinged, and either restarted
 * (secured) or sent an updated server crypt. Finally validateServer repeats the ping and checks
 * the crypt. Any exception becomes that server's reported failure in the base class.
 */
package com.sydalia.infra.cli.drivers.encrypt;

import com.sydalia.infra.communication.core.streams.crypt.install.NewServer;
import com.sydalia.infra.communication.core.streams.crypt.install.PingResult;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.security.core.I3fpSecurityPath;
import com.sydalia.infra.security.core.ServerCryptExtract;
import com.sydalia.infra.security.core.ServerCryptFileEncryption;
import com.sydalia.infra.security.core.ServerSecurity;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class DriverCommunicationEncryptionDistribute extends DriverCommunicationEncryptionScanServers
{

	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument("manual");
		getArguments().addValidArgument("secured");
		getArguments().addValidArgument("user-name");
		getArguments().addValidArgument("password");
	}

	@Override
	protected void handleServerWorker(DbServer dbServer) throws PssInternalException
	{
		// Both flags default to false, and "manual" matters only when "secured" is true.
		boolean secured = getArguments().getArgumentAsBooleanWithDefault("secured", false);
		boolean manual = getArguments().getArgumentAsBooleanWithDefault("manual", false);
		new CommunicationVerifier().verifyListener(dbServer.getFullName(), dbServer.getPort(), true, false);

		if (secured)
		{
			if (manual)
			{
				// handleManualDistribution always ends by throwing, so in manual mode sendToServer
				// and validateServer are never reached for this server.
				handleManualDistribution(dbServer);
			}
			else
			{
				handleAutomaticDistribution(dbServer);
			}
		}
		// send to server, check failure of connection, and failure of ping
		sendToServer(dbServer, secured);
		// validate server
		validateServer(dbServer);
	}

	private void sendToServer(DbServer dbServer, boolean secured) throws PssInternalException
	{
		// The NewServer is built from the server's name, full name and port, with the other
		// constructor values fixed.
		NewServer newServer = new NewServer(dbServer.getName(), dbServer.getFullName(), dbServer.getPort(), false, null);

		//  ping server
		PingResult result = newServer.checkPingToServer();
		// A failed connection (error 18003) is told apart from a connection whose ping is not OK
		// (error 18004). validateServer uses the same numbers.
		if (result.isConnectFailure())
		{
			CommunicationException cc = new CommunicationException("connect failure", null);
			cc.setErrorNumber(18003);
			cc.setParameter("server", dbServer.getName());
			throw cc;
		}
		if (!result.isPingOk())
		{
			UiMessage up = new UiMessage (18004);
			up.setParameter("server", dbServer.getName());
			throw new InfraException(up);
		}

		// When secured, the server is restarted and the local per-server security folder is then
		// removed recursively. Otherwise only the server crypt is updated.
		if (secured)
		{
			// restart server 
			newServer.restartServer();
			I3fpSecurityPath serverFiles = new I3fpSecurityPath(dbServer.getName());
			new LocalFilesUtility().deleteFileRecursive(serverFiles.getServersFolder(), false);
		}
		else
		{
			// encrypt server.cry  with existing key, and push it to server
			newServer.updateServerCrypt();
		}

	}

	/**
	 * Both user-name and password are required here. The crypt parameters are produced with a null
	 * password, unlike the manual path.
	 */
	private void handleAutomaticDistribution(DbServer dbServer) throws PssInternalException
	{
		//get FA user name and password
		String user = getArguments().getArgument("user-name", true);
		String password = getArguments().getArgument("password", true);

		// produce crypt parameters and update server setup file
		ServerCryptFileEncryption serverCryptFileEncryption = new ServerCryptFileEncryption(dbServer.getName(), null);
		Element crypt = serverCryptFileEncryption.produceCryptParametersToSetupFile();
		ServerSecurity serverSecurity = new ServerSecurity(dbServer.getId(), dbServer.getName(), dbServer.getFullName(),
				dbServer.getPort(), false);
		// The setup file must be updated on the server before extraction, since the extraction
		// call reads the crypt from that setup.
		serverSecurity.updateServerSetupFile(crypt, false);
		// extricate crypt
		ServerCryptExtract serverRsaKeysExtricator = new ServerCryptExtract(dbServer.getId(), dbServer.getName(), dbServer.getFullName(),
				dbServer.getPort(), false);
		serverRsaKeysExtricator.extricateCryptFromSetup(user, password, dbServer.getInstallationFolder(), true, dbServer.getOsFlavor());
	}

	private void handleManualDistribution(DbServer dbServer) throws PssInternalException
	{
		// get password
		String password = getArguments().getArgument("password", true);
		// Checked before any file is written: a password of 8 characters passes and one of 9 is
		// rejected.
		if (password.length() > 8)
		{
			throw new InfraException(null, "max password length is 8 characters");
		}
		// encrypt keys file
		ServerCryptFileEncryption serverCryptFileEncryption = new ServerCryptFileEncryption(dbServer.getName(), password);
		Element crypt = serverCryptFileEncryption.produceCryptParametersToSetupFile();

		// update setup file of server in local folder
		ServerSecurity serverSecurity = new ServerSecurity(dbServer.getId(), dbServer.getName(), dbServer.getFullName(), dbServer.getPort(),
				false);
		// Only the local copy of the server's setup file changes. Its path is shown to the user in
		// the message below.
		serverSecurity.updateServerSetupFileLocalFolder(crypt, false);

		// inform user how to proceed
		OsFlavor os = dbServer.getOsFlavor();
		// The command path is built with the server's own OS separator and binary extension, so
		// with "/" and an empty extension it reads ./infra/bin/psin_infra.
		String processName = "." + os.getPathSeparator() + "infra" + os.getPathSeparator() + "bin" + os.getPathSeparator() + "psin_infra"
				+ os.getBinaryExtension();
		String message = "You must perform the following steps to complete the communication encryption update of the "
				+ dbServer.getName() + " server\n" + "1) Copy the " + serverSecurity.getServerLocalSetupFilePath() + "\n"
				+ " file from the Precise FocalPoint server to the ./infra/ folder located on the " + dbServer.getName() + " server.\n"
				+ "2) Log on to the " + dbServer.getName() + " server.\n" + "3) Run the following command from the installation root folder on the "
				+ dbServer.getName() + " server:\n" + processName + " -manual-extricate-crypt <password> \n"
				+ "Note: <password> should be replaced with the password supplied earlier to encrypt the configuration files.";
		// The instructions travel as an exception, so the base class prints them as this server's
		// failure text, and the loop moves on to the next server.
		InfraException e = new InfraException(null, message);
		throw e;
	}

}
