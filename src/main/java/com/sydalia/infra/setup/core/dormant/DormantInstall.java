/*
 * Installs a server from a dormant template, reached through the sending proxy. install first
 * rejects a server alias that already carries a listener and a template whose main version differs
 * from the current main server version. It then runs a server setup process in install mode for
 * the listener and looks the server up again by alias. It brings the server's packages up to date
 * through DormantSettings and runs each override instance setup against it. Action items from
 * every setup process are collected into one ActionItems result.
 */
package com.sydalia.infra.setup.core.dormant;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class DormantInstall
	{
	private int m_userId;
	private DbProxy m_proxy;
	private String m_serverAlias;
	private String m_serverFullName;
	private int m_serverPort;
	private DormantOverride m_override;
	private DormantSettings m_settings;
	
	public DormantInstall(String serverAlias, String serverFullName, int serverPort, DormantOverride override, DormantSettings settings, int sendingProxyId, int userId) throws PssInternalException
		{
		m_serverAlias = serverAlias;
		m_serverFullName = serverFullName;
		m_serverPort = serverPort;
		m_override = override;
		m_settings = settings;
		// The proxy is loaded once here and reused for every server lookup and as the detected
		// proxy of the listener setup.
		m_proxy = DbProxy.loadById(sendingProxyId, true);
		m_userId = userId;
		}
	
	public ActionItems install() throws PssInternalException
		{
		ActionItems items = new ActionItems();
		// Both checks throw before any setup process starts, so a rejected install runs no setup
		// at all.
		checkServerNotInstalled();
		checkMainVersion();
		installListener(items);
		// Looked up only after installListener has run, because the packages and instances below
		// need the server created by that setup.
		DbServer server = DbServer.loadByProxyAndName(m_proxy, m_serverAlias, false, false);
		m_settings.handlePackagesVersions(server);
		items.add(m_override.installInstances(server, m_userId));
		return items;
		}
	
	private void installListener(ActionItems items) throws PssInternalException
		{
		Parameters parameters = new Parameters();
		parameters.setParameter("setup-process", "server");
		parameters.setParameter("setup-mode", FactorySetupMode.INSTALL);
		parameters.setParameter("detected-proxy-id", m_proxy.getId());
		parameters.setParameter("handle-server-machine-name", m_serverAlias);
		parameters.setParameter("listener-running", true);
		// Per-server keys carry the alias as a suffix; for alias "srv1" this key becomes
		// "server-machine-port-srv1".
		parameters.setParameter("server-machine-port-" + m_serverAlias, m_serverPort);
		parameters.setParameter("server-machine-physical-name-" + m_serverAlias, m_serverFullName);
		parameters.setParameter("server-machine-secured-protocol-" + m_serverAlias, true);
		parameters.setParameter("packages-clean", false);
		
		// The relay override is optional; when it is absent no relay parameter is set and the
		// setup process keeps its own default.
		if (m_override.getServerRelay() != null)
			{
			parameters.setParameter("server-machine-use-communication-relay-" + m_serverAlias, m_override.getServerRelay().booleanValue());
			}
		
		SetupProcess process = SetupProcess.produceAndRun(parameters, null, m_userId, false);
		items.add(process.getActionItems());
		}

	private void checkMainVersion() throws PssInternalException
		{
		UpdateVersion currentMainVersion = UpdatesCache.getServersVersions(false).getMainServerVersion();
		// Versions must be equal, so a template built for an older or a newer main version is
		// rejected alike with error 17563, reporting both versions.
		if (currentMainVersion.equals(m_settings.getMainVersion()))
			{
			return;
			}
		InfraException exception = new InfraException(null, "dormant template wrong version");
		exception.setErrorNumber(17563);
		exception.setParameter("name", m_serverAlias);
		exception.setParameter("dormant-version", m_settings.getMainVersion().toString());
		exception.setParameter("main-version", currentMainVersion.toString());
		throw exception;
		}
	
	private void checkServerNotInstalled() throws PssInternalException
		{
		DbServer server = DbServer.loadByProxyAndName(m_proxy, m_serverAlias, true, false);
		// A missing server passes, and so does an existing server without a listener; only a
		// server that already has a listener is rejected with error 17562.
		if (server == null)
			{
			return;
			}
		if (RegisteredProductInfrastructure.containsListener(server, false) == false)
			{
			return;
			}
		InfraException exception = new InfraException(null, "server already exists");
		exception.setErrorNumber(17562);
		exception.setParameter("name", m_serverAlias);
		throw exception;
		}
	}
