package com.sydalia.infra.thin.core;

import com.sydalia.infra.thin.ThinConsts;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.security.ThinKeystoreAuthenticator;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.List;

/**
 * Creates the SSL keystores of the thin listener and of the thin client packages.
 * <br>The listener has its key pair (server_listener.ks) and a trust store of its clients'
 * certificates (server_clients.ks). A client package gets its key pair (etc/client.ks) and the
 * listener's certificate (etc/listener.ks), both protected by the store password given. Key pairs
 * are generated with the JDK's keytool, passwords passed to it through its environment.
 */
public class ThinKeysCreator
{
	private static final String STORE_TYPE = "JKS";
	private static final String LISTENER_ALIAS = "thin-listener";
	private static final String CLIENT_ALIAS = "thin-client";
	private static final String PASSWORD_VARIABLE = "THIN_STORE_PASSWORD";

	private ThinKeystoreAuthenticator m_authenticator = new ThinKeystoreAuthenticator();

	/**
	 * Creates the listener keystore and the clients trust store when they do not exist yet.
	 */
	public void createServerIfRequired() throws PssInternalException
	{
		String serverStore = m_authenticator.getServerKeystorePath();
		if (!new EnhancedFile(serverStore).exists())
		{
			ThinServerLogger.getLogger().fine("creating thin listener keystore " + serverStore);
			generateKeyPair(serverStore, m_authenticator.getServerKeystoreClearPassword(), LISTENER_ALIAS, "CN=Thin Listener");
		}
		String clientsStore = m_authenticator.getClientsKeystorePath();
		if (!new EnhancedFile(clientsStore).exists())
		{
			ThinServerLogger.getLogger().fine("creating thin clients trust store " + clientsStore);
			KeyStore store = newStore();
			saveStore(store, clientsStore, m_authenticator.getClientsKeystoreClearPassword());
		}
	}

	/**
	 * Creates the keystores of a client package under root, and adds the client's certificate to
	 * the listener's trust store, so the listener accepts this client.
	 */
	public void createClient(String root, String storeClearPassword) throws PssInternalException
	{
		createServerIfRequired();

		String clientStore = root + "/" + ThinConsts.FILE_STORE_CLIENT;
		String clientAlias = CLIENT_ALIAS + "-" + System.currentTimeMillis();
		new EnhancedFile(clientStore).delete();
		generateKeyPair(clientStore, storeClearPassword, clientAlias, "CN=Thin Client " + clientAlias);

		// the client trusts the listener
		Certificate listenerCertificate = getCertificate(loadStore(m_authenticator.getServerKeystorePath(), m_authenticator.getServerKeystoreClearPassword()),
			LISTENER_ALIAS);
		KeyStore listenerStore = newStore();
		setCertificate(listenerStore, LISTENER_ALIAS, listenerCertificate);
		saveStore(listenerStore, root + "/" + ThinConsts.FILE_STORE_LISTENER, storeClearPassword);

		// the listener trusts the client
		Certificate clientCertificate = getCertificate(loadStore(clientStore, storeClearPassword), clientAlias);
		String clientsStore = m_authenticator.getClientsKeystorePath();
		KeyStore clients = loadStore(clientsStore, m_authenticator.getClientsKeystoreClearPassword());
		setCertificate(clients, clientAlias, clientCertificate);
		saveStore(clients, clientsStore, m_authenticator.getClientsKeystoreClearPassword());
	}

	private void generateKeyPair(String storePath, String password, String alias, String distinguishedName) throws PssInternalException
	{
		File parent = new File(storePath).getAbsoluteFile().getParentFile();
		if (parent != null)
		{
			parent.mkdirs();
		}
		List<String> command = new LinkedList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		command.add("-genkeypair");
		command.add("-alias");
		command.add(alias);
		command.add("-keyalg");
		command.add("RSA");
		command.add("-keysize");
		command.add("2048");
		command.add("-validity");
		command.add("36500");
		command.add("-dname");
		command.add(distinguishedName);
		command.add("-storetype");
		command.add(STORE_TYPE);
		command.add("-keystore");
		command.add(storePath);
		command.add("-storepass:env");
		command.add(PASSWORD_VARIABLE);
		command.add("-keypass:env");
		command.add(PASSWORD_VARIABLE);

		ProcessBuilder builder = new ProcessBuilder(command);
		builder.environment().put(PASSWORD_VARIABLE, password);
		builder.redirectErrorStream(true);
		try
		{
			Process process = builder.start();
			String output = new String(process.getInputStream().readAllBytes());
			int exitCode = process.waitFor();
			if (exitCode != 0)
			{
				throw new InfraException(null, "keytool failed creating " + storePath + " (exit code " + exitCode + "): " + output);
			}
		}
		catch (InfraException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed running keytool for " + storePath);
		}
	}

	private KeyStore newStore() throws PssInternalException
	{
		try
		{
			KeyStore store = KeyStore.getInstance(STORE_TYPE);
			store.load(null, null);
			return store;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed creating keystore");
		}
	}

	private KeyStore loadStore(String path, String password) throws PssInternalException
	{
		try (InputStream in = new FileInputStream(path))
		{
			KeyStore store = KeyStore.getInstance(STORE_TYPE);
			store.load(in, password.toCharArray());
			return store;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed loading keystore " + path);
		}
	}

	private Certificate getCertificate(KeyStore store, String alias) throws PssInternalException
	{
		try
		{
			return store.getCertificate(alias);
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed reading certificate '" + alias + "'");
		}
	}

	private void setCertificate(KeyStore store, String alias, Certificate certificate) throws PssInternalException
	{
		if (certificate == null)
		{
			throw new InfraException(null, "certificate '" + alias + "' was not found");
		}
		try
		{
			store.setCertificateEntry(alias, certificate);
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed adding certificate '" + alias + "'");
		}
	}

	private void saveStore(KeyStore store, String path, String password) throws PssInternalException
	{
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null)
		{
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(path))
		{
			store.store(out, password.toCharArray());
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed saving keystore " + path);
		}
	}
}
