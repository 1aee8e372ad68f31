/*
 * Checks that the agent behind a communication alias answers, and reports the alias in a readable
 * form. An alias is set through one of the setters, each of which ends in setAlias. setAlias
 * rebuilds m_printableAlias from the alias segments and, for server aliases, loads m_server.
 * doTest then calls verifyAgentUp on the raw alias. When the agent cannot be reached, doTest marks
 * the known server's listener as down before rethrowing.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.agents.core.tasks.ServerAgents;
import com.sydalia.infra.communication.core.CachedParameters;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessageConstants;

/**
 * The class I3CommunicationVerifier.
 * <br>This verifier tests that the agent behind a communication alias is up.
 */
public class I3CommunicationVerifier extends AbstractVerifier
{
	/**
	 * Raw alias string, such as "/product_n_code/<product>/<code>", "/server_n_code/<name>/IN" or
	 * "/server_id/<id>".
	 */
	private String m_alias;
	private CommunicationVerifier m_verifier = new CommunicationVerifier();
	private String m_printableAlias;
	/**
	 * Set only by server-name or server-id aliases; when null, a connect failure does not mark any
	 * listener down.
	 */
	private DbServer m_server;
	private boolean m_connectTimeOut;

	public I3CommunicationVerifier()
	{
	}

	@Override
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		setProductAndCode(configuration.getString("alias-product-and-code"));
	}

	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
	{
		boolean result = true;
		status.put("ALIAS", m_printableAlias);
		try
		{
			// The timeout stays null unless setConnectTimeOut(true) was called; otherwise it comes
			// from the "IN" cached parameters and defaults to "5000".
			Integer connectTimeOut = null;
			if (m_connectTimeOut)
			{
				connectTimeOut = Integer.parseInt(new CachedParameters("IN").getParm("connect-time-out", "5000"));
			}
			
			m_verifier.verifyAgentUp(m_alias, connectTimeOut);
			return result;
		}
		catch (Exception e)
		{
			// Only a connect-type failure marks the server's listener down; every other failure is
			// just recorded and rethrown.
			if ((m_server != null) && (CommunicationConnectException.isConnectError(e)))
			{
				ServerAgents.updateListenerDown(m_server);
			}
			status.put("COMMUNICATION_ERROR", e);
			throw e;
		}
	}
	
	public void setConnectTimeOut(boolean setConnectTimeOut) throws PssInternalException
	{
		m_connectTimeOut = setConnectTimeOut;
	}
	
	public void setProductAndCode(String aliasProductAndCode) throws PssInternalException
	{
		MainThread.verifyNotMainThread();
		setAlias("/product_n_code/" + aliasProductAndCode);
	}

	public void setServer(String serverName) throws PssInternalException
	{
		MainThread.verifyNotMainThread();
		setAlias("/server_n_code/" + serverName + "/IN");
	}

	public void setServerId(int serverId) throws PssInternalException
	{
		setAlias("/server_id/" + serverId);
	}

	/**
	 * Resets the readable form first, then each helper appends only when its marker segment
	 * appears in the alias.
	 */
	public void setAlias(String alias) throws PssInternalException
	{
		m_alias = alias;
		m_printableAlias = "";
		setPrintableProductAlias();
		setPrintableServerAlias();
		setPrintableProxyAlias();
	}

	private void setPrintableProductAlias()
	{
		if (m_alias.indexOf("/product_n_code/") != -1)
		{
			UiMessageConstants constants = new UiMessageConstants();
			// Takes the text after the marker and splits it at the first slash; for example,
			// "/product_n_code/AB/CD" gives the constants for "AB" and "CD", joined by a space.
			// With no slash after the marker, substring throws.
			String aliasProductAndCode = m_alias.substring(m_alias.indexOf("/product_n_code/") + "/product_n_code/".length());
			int slashIndex = aliasProductAndCode.indexOf("/");
			m_printableAlias += constants.getConstant(aliasProductAndCode.substring(0,slashIndex)) + " " 
			+ constants.getConstant(aliasProductAndCode.substring(slashIndex + 1,aliasProductAndCode.length()));
		}
	}

	private void setPrintableServerAlias() throws PssInternalException
	{
		if (m_alias.indexOf("/server_n_code/") != -1)
		{
			String aliasServer = m_alias.substring(m_alias.indexOf("/server_n_code/") + "/server_n_code/".length());
			// The server name is everything between the marker and "/IN", which is the form
			// setServer builds.
			int slashIndex = aliasServer.indexOf("/IN");
			String serverName = aliasServer.substring(0,slashIndex);
			MainThread.verifyNotMainThread();
			// Looks the server up by name under the first proxy loaded.
			DbProxy proxy = DbProxy.loadFirst();
			m_server = DbServer.loadByProxyAndName(proxy, serverName, false, true);
			m_printableAlias += m_server.getName();
		}

		if (m_alias.indexOf("/server_id/") != -1)
		{
			String aliasId = m_alias.substring(m_alias.indexOf("/server_id/") + "/server_id/".length());
			m_server = DbServer.loadById(Integer.parseInt(aliasId), true);
			m_printableAlias += m_server.getName();
		}
	}

	private void setPrintableProxyAlias()
	{
		if (m_alias.indexOf("/proxy/") != -1)
		{
			String aliasProxy = m_alias.substring(m_alias.indexOf("/proxy/") + "/proxy/".length());
			int slashIndex = aliasProxy.indexOf("/");
			// Appends the proxy name, which runs up to the next slash after "/proxy/".
			m_printableAlias += " on proxy " + aliasProxy.substring(0,slashIndex);
		}
	}
}
