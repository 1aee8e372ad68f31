package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.communication.core.RelayAliasTranslator;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

//checks a server both from the main side and from its target proxy
public class ServerCheckMainAndProxy
{
	/**
	 * Combines a check made from this JVM with the same check run on the server's own proxy.
	 */
	private DbProxy m_proxy;
	private ServerCheck m_mainCheck;
	private ServerCheckOnProxy m_proxyCheck;
	private UiMessage m_lastError;
	private boolean m_serverDown;
	
	public ServerCheckMainAndProxy (DbProxy dbProxy, String serverFullName, int port)
	throws PssInternalException
	{
		m_proxy = dbProxy;
		m_mainCheck = new ServerCheck (serverFullName,port);
		m_proxyCheck = new ServerCheckOnProxy (dbProxy,serverFullName,port);
	}
	public void verifyOkForInstallation (boolean isBeforeBaInstalled)
	throws PssInternalException
	{
		// Turns a false result into an exception carrying the UI message of whichever check
		// failed.
		if (isOkForInstallation (isBeforeBaInstalled)) return;
		//the last error has info.
		InfraException ex = new InfraException (null,"server not ready");
		ex.setUiMessage (getLastError ());
		throw ex;
	}
	public boolean isOkForInstallation (boolean isBeforeBaInstalled)
	throws PssInternalException
	{
		//1. verify main connection to server.
		//   skipped when the proxy requires relaying to its servers.
		if (!(RelayAliasTranslator.isRelayToServersRequired (m_proxy)))
		{
			if (!(m_mainCheck.isOkForInstallation (isBeforeBaInstalled)))
			{
				m_lastError = m_mainCheck.getLastError ();
				return (false);
			}
			// When both checks run, the proxy result overwrites this value.
			m_serverDown = m_mainCheck.isDetectedDown();
		}
		//2. verify target proxy can connect to server
		//   if the target proxy is the main one then it's the same as step 1. so we don't need this extra step.
		if (!(m_proxy.equals (RegisteredProductInfrastructure.TYPE_MAIN.getProxy ())))
		{
			if (!(m_proxyCheck.isOkForInstallation (isBeforeBaInstalled)))
			{
				m_lastError = m_proxyCheck.getLastError ();
				return (false);
			}
			m_serverDown = m_proxyCheck.isDetectedDown();
		}
		return (true);
	}
	public UiMessage getLastError ()
	{
		return (m_lastError);
	}
	public boolean isDetectedDown() {
		return m_serverDown;
	}
}
