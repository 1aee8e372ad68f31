/*
 * Runs the SSL port listener. start takes the port from the local DB server config, or from
 * ListenerCache when that lookup fails. init then sets up the server singletons, the authenticator
 * and the socket, and a daemon thread loops on accept. Each accepted socket goes to
 * ThinServerDispatch. When the dispatcher's pool already has max-accepted-sockets unfinished
 * tasks, accepting pauses and the thread waits on the pool in steps of up to one second. The
 * authenticator supplies the keystore and truststore for mutual TLS and later checks each client
 * in ThinServerWorker.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.ba.ListenerCache;
import com.sydalia.infra.communication.core.server.Listener;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.available.ThinAvailableInstancesServer;
import com.sydalia.infra.thin.core.server.security.AuditLog;
import com.sydalia.infra.thin.core.server.security.ThinAuthenticator;
import com.sydalia.infra.thin.core.server.security.ThinKeystoreAuthenticator;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.EnhancedClass;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.thin.InterfaceThinAuthenticator;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class ThinServerListener implements Runnable
{
	private static volatile ThinServerListener m_instance;
	private SSLServerSocket m_sslServerSocket;
	private ThinServerDispatch m_dispatch;
	private int m_maxAcceptedSockets;
	private	InterfaceThinAuthenticator m_authenticator;
	
	private	void init(int port) throws PssInternalException
	{
		// These singletons are created before the socket opens, since the workers started by
		// accepted connections use them.
		ThinServerQueue.initOnlyOnce();
		ThinAuthenticator.initOnlyOnce();
		AuditLog.initOnlyOnce();
		ThinCache.getInstance();
		ThinConnectedInstances.initOnlyOnce();
		ThinAvailableInstancesServer.initOnlyOnce();
		
		m_maxAcceptedSockets = ThinRegistrySettings.getInstance().getSettingInt(ThinRegistrySettings.SETTING_MAX_ACCEPTED_SOCKETS);
		initAuthenticator();
		initSocketListener(port);
	}
	
	private void initAuthenticator() throws PssInternalException
	{
		String className = ThinRegistrySettings.getInstance().
			getSetting("authenticator-class");
		// An empty or missing authenticator-class setting selects the keystore-based default;
		// otherwise the named class is instantiated.
		if(new EnhancedString(className).isEmptyOrNull())
			m_authenticator = new ThinKeystoreAuthenticator();
		else
			m_authenticator = new EnhancedClass<InterfaceThinAuthenticator>(className).newInstance();
	}

	private void initSocketListener(int port) throws PssInternalException
	{
		// The default SSL socket factory reads these JVM-wide javax.net.ssl properties, so they
		// must be set before SSLServerSocketFactory.getDefault is first called. They also apply to
		// any other default SSL use in the same JVM.
		System.setProperty("javax.net.ssl.keyStoreType",	m_authenticator.getServerKeystoreType());
		System.setProperty("javax.net.ssl.keyStore",	m_authenticator.getServerKeystorePath());
		System.setProperty("javax.net.ssl.keyStorePassword",	m_authenticator.getServerKeystoreClearPassword());

		System.setProperty("javax.net.ssl.trustStore", m_authenticator.getClientsKeystorePath());
		System.setProperty("javax.net.ssl.trustStorePassword", m_authenticator.getClientsKeystoreClearPassword());
	
		// An empty or null bind address makes the socket listen on all local addresses.
		String bindAddress = new SetupFile().getBindListenerAddress();
		SSLServerSocketFactory sslserversocketfactory =
			(SSLServerSocketFactory)SSLServerSocketFactory.getDefault();
		try
		{
			if(new EnhancedString(bindAddress).isEmptyOrNull())
				m_sslServerSocket =
					(SSLServerSocket)sslserversocketfactory.createServerSocket(port);
			else
			{
				InetAddress address = InetAddress.getByName(bindAddress);
				m_sslServerSocket =
					(SSLServerSocket)sslserversocketfactory.createServerSocket(port, 0, address);
			}
		}catch (Exception e)
		{
			// Adds the output of Listener.getProcessesData for this port to the message, for
			// example when another process already holds the port.
			throw new InfraException(e,  "init failed on port " + port + ". processes data:\n" +
				Listener.getProcessesData(port));
		}
		// enable only TLS protocols since sslv2 and sslv3 are targets of known hacks.
		m_sslServerSocket.setEnabledProtocols(
			getTlsProtocols(m_sslServerSocket.getSupportedProtocols()));
		// Each client must present a certificate, which is checked against the truststore set
		// above.
		m_sslServerSocket.setNeedClientAuth(true);
		m_dispatch = ThinServerDispatch.start();
	}
	
	/**
	 * Keeps only the protocol names that start with "TLS", e.g. {"SSLv3","TLSv1","TLSv1.2"} gives
	 * {"TLSv1","TLSv1.2"}.
	 */
	private static String[] getTlsProtocols(String[] supported)
	{
		List<String> protocols = new ArrayList<String>();
		for(String protocol : supported)
		{
			if(protocol.startsWith("TLS"))
				protocols.add(protocol);
		}
		return protocols.toArray(new String[protocols.size()]);
	}
	
	public	static ThinServerListener start() throws PssInternalException
	{
		ThinServerListener listener = new ThinServerListener();
		String cacheName = "ssl-port";
		int port;
		try
		{
			port = new SiteConfigParms().getLocalDbServer().getSslPort();
			ListenerCache.getInstance().setParameter(cacheName, port);
		} catch (Exception e)
		{
			// Falls back to the last port stored in ListenerCache, so the listener can still start
			// when the configuration lookup fails.
			port = ListenerCache.getInstance().getParameterAsInteger(cacheName, e);
		}
		listener.init(port);
		Thread t = new Thread(listener);
		t.setDaemon(true);
		t.start(); 
		ThinServerLogger.getLogger().info("1000022", "started", new Object[]{port});
		// m_instance is set only after init succeeds, so until then getInstance returns null and
		// isInitialized returns false.
		m_instance = listener;
		return listener;
	}

	public void run()
	{
		try
		{
			accept();
		} catch (Exception e)
		{
			ThinServerLogger.getLogger().warning("1000030", "SSL listener failed", null, e);
		}
	}
	
	private	void accept() throws Exception
	{
		while(true)
		{
			// Checked before each accept; e.g. with a limit of 50 and 50 unfinished tasks, no new
			// connection is accepted until one of them finishes.
			boolean isOk =
				m_dispatch.getNumberOfWaitingSockets() < m_maxAcceptedSockets;
			if(isOk)
			{
				SSLSocket sslsocket = (SSLSocket)m_sslServerSocket.accept();
				m_dispatch.addClient(sslsocket);
			} else
			{
				ThinServerLogger.getLogger().warning("1000025",
					"waiting before accepting the socket", new Object[]{
						m_dispatch.getNumberOfWaitingSockets(), m_maxAcceptedSockets});
				try
				{
					synchronized (m_dispatch.getTaskPoolMonitor())
					{
						// Returns after at most one second, or sooner if the pool object is
						// notified, and then the limit is checked again.
						m_dispatch.getTaskPoolMonitor().wait(1000);
					}
				} catch (InterruptedException e)
				{}
			}
		}
	}
	
	public static boolean isRequired() throws PssInternalException
	{
		// SSL is required only when PmdbManager is ready and SSL is on for the local DB server;
		// the cached flag is used when the config lookup fails.
		if(PmdbManager.getInstance().isReady() == false)
			return false;
		String cacheName = "is-ssl";
		boolean isSsl;
		try
		{
			isSsl = new SiteConfigParms().getLocalDbServer().getSsl();
			ListenerCache.getInstance().setParameter(cacheName, isSsl);
		} catch (Exception e)
		{
			isSsl = ListenerCache.getInstance().getParameterAsBoolean(cacheName, e);
		}
		if(isSsl == false)
			return false;
		return true;
	}
	
	public	InterfaceThinAuthenticator getAuthenticator()
	{
		return m_authenticator;
	}
	
	public static ThinServerListener getInstance()
	{
		return m_instance;
	}
	
	public static boolean isInitialized()
	{
		if(m_instance == null)
			return false;
		return true;
	}
}
