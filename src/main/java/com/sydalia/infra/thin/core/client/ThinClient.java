package com.sydalia.infra.thin.core.client;

import com.sydalia.infra.thin.ThinConsts;
import com.sydalia.infra.thin.core.ThinEncrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SSL connection of a thin client package to its thin listener. Everything is read from the
 * package folder, as ThinDeployment wrote it: the listener host and port (etc/ssl_host.txt,
 * etc/ssl_port.txt), the client key pair (etc/client.ks) and the listener certificate
 * (etc/listener.ks), both protected by the password kept encrypted in etc/store.aes with the key
 * of etc/key.aes.
 */
public class ThinClient
{
	private static final String STORE_TYPE = "JKS";

	private String m_folder;
	private SSLContext m_context;
	private String m_host;
	private int m_port;

	public ThinClient(String folder)
	{
		m_folder = folder;
	}

	/**
	 * A new connected SSL socket to the listener.
	 */
	public synchronized SSLSocket createSocket() throws PssInternalException
	{
		if (m_context == null)
		{
			init();
		}
		try
		{
			SSLSocket socket = (SSLSocket) m_context.getSocketFactory().createSocket(m_host, m_port);
			socket.startHandshake();
			return socket;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed connecting to thin listener " + m_host + ":" + m_port);
		}
	}

	private void init() throws PssInternalException
	{
		m_host = readFile(ThinConsts.FILE_HOST);
		try
		{
			m_port = Integer.parseInt(readFile(ThinConsts.FILE_PORT));
		}
		catch (NumberFormatException e)
		{
			throw new InfraException(e, "invalid thin listener port in " + getPath(ThinConsts.FILE_PORT));
		}

		String password = new ThinEncrypt(getPath(ThinConsts.FILE_AES)).decrypt(readFile(ThinConsts.FILE_KEYSTORE_PASSWORD));
		try
		{
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(loadStore(ThinConsts.FILE_STORE_CLIENT, password), password.toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(loadStore(ThinConsts.FILE_STORE_LISTENER, password));
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			m_context = context;
		}
		catch (PssInternalException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed initializing thin client SSL in " + m_folder);
		}
	}

	private KeyStore loadStore(String file, String password) throws Exception
	{
		try (InputStream in = new FileInputStream(getPath(file)))
		{
			KeyStore store = KeyStore.getInstance(STORE_TYPE);
			store.load(in, password.toCharArray());
			return store;
		}
	}

	private String readFile(String file) throws PssInternalException
	{
		return new EnhancedFile(getPath(file)).getAllData().trim();
	}

	private String getPath(String file)
	{
		return m_folder + "/" + file;
	}
}
