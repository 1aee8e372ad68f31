/*
 * Decides whether a server's settings need the force-advanced path, by probing the target server
 * and its listener before installation. isEnabled, isForceAdvancedRequired, isListenerUp and
 * isBlockFields all call check(). check() fills m_isBlocked, m_isAlreadyHasListener and m_error,
 * which getForceAdvancedText reads later. checkWorker probes through ServerCheckMainAndProxy, then
 * searches for the same server under another name. getEntry finds the instance for a server name.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.communication.core.ProxyServersBelonging;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryRemoteServerNameValidate;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryForceAdvanced;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerCheckMainAndProxy;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryServerForceAdvanced extends	CollectionEntryForceAdvanced
{
	private String m_prefix;
	private ServerEntryUtil m_util;
	private boolean m_isBlocked;
	private boolean m_isAlreadyHasListener;
	
	/**
	 * A token passed to isInvokedInThisRequest and setInvokedInThisRequest; only its object
	 * identity matters.
	 */
	private Object m_invokedIndication = new Object();
	/**
	 * The last failure message, from the probe or from the other-name lookup. It is cleared at the
	 * start of each checkWorker run.
	 */
	private UiMessage m_error;
	
	
	public EntryServerForceAdvanced(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");
		
		addScope("setup-mode");
		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
		
	}
	
	


	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		if (!m_util.isScopeExists(this, "server-machine-port-", forceMandatory))
			return false;
		return super.isScopeExist(forceMandatory);
	}




	@Override
	protected boolean isMandatory() throws PssInternalException
	{
		return m_util.isMandatory(this);
	}


	@Override
	protected String getForceAdvancedText() throws PssInternalException
	{
		UiLanguage language = new UiLanguage(getParameters());
		UiMessage message = null; 
		
		if (m_isBlocked)
		{
			message = new UiMessage(17629);
			if (m_error != null)
				message.setParameter("error", m_error.getText(language, false));
		}
		
		// Both flags can be true when a name conflict is found on a live listener. In that case
		// this message replaces the blocked one.
		if (m_isAlreadyHasListener)
			message = new UiMessage(17678);
		
		// When neither flag is set, the method returns an empty string rather than null.
		if (message == null)
			return "";
		
		String name = getParameters().getParameterValue(m_prefix + "-server-machine-name", true);
		int port = m_util.getServerPort(this);
		message.setParameter("server", name);
		message.setParameter("port", port);
			
		return message.getText(language, false);
	}
	
	
	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		check();
		return !m_isBlocked;
	}
	
	private void check() throws PssInternalException
	{
		// An already installed server counts as having a listener and skips the probe, leaving
		// m_isBlocked unchanged.
		if (SetupProcessServer.isInstalledOnServer(getParameters(), m_prefix))
		{
			m_isAlreadyHasListener = true;
			return;
		}
		
		// Later calls in the same request reuse the fields computed earlier.
		if (isInvokedInThisRequest(m_invokedIndication))
			return;
		
		
		// Uninstall returns before probing and before the request is marked.
		if (getSetupProcess().getMode().equals(FactorySetupMode.UNINSTALL))
			return;
		
		checkWorker();
		
		// Outside GUI mode, a recorded error is thrown as an exception carrying m_error. In GUI
		// mode it stays in the fields for getForceAdvancedText.
		if (!GuiApi.isGuiMode(getSetupProcess().getGuiApi()))
		{
			if (m_error != null)
			{
				InfraException e = new InfraException(null, "Cannot install using these parameters. Make sure sure the listener is up and running, and can be reached from the FocalPoint. Also make sure the server name you have supplied is correct.");
				e.setUiMessage(m_error);
				throw e;	
			}
		}	
		
		// The request is marked only after the checks pass, so a thrown exception leaves it
		// unmarked.
		setInvokedInThisRequest(m_invokedIndication);
	}

	private void checkWorker() throws PssInternalException
	{
		DbProxy dbProxy = getSetupProcess().getProxy();
		String fullName = m_util.getServerFullName(this);
		int port = m_util.getServerPort(this);
		
		m_error = null;
		ProxyServersBelonging.getInstance().addProxyIdByServerAndPort(dbProxy.getId(), fullName, port);
		
		
		
		ServerCheckMainAndProxy check = new ServerCheckMainAndProxy(dbProxy, fullName, port);
		// listener-running defaults to false when absent, and isOkForInstallation receives its
		// negation.
		boolean listenerRunningMandatory = getParameters().getParameterValueAsBooleanWithDefault("listener-running", false);
		m_isBlocked = !check.isOkForInstallation(!listenerRunningMandatory);
		// A blocked result keeps the probe's last error and skips the other-name lookups.
		if (m_isBlocked)
		{
			m_error = check.getLastError();
			m_isAlreadyHasListener = false;
			return;
		}
			
		
		// A down listener clears m_isAlreadyHasListener and throws if listener-running is true; a
		// reachable listener sets it.
		if (check.isDetectedDown())
		{
			m_isAlreadyHasListener = false;
			if (listenerRunningMandatory)
			{
				InfraException e = new InfraException(null, "cannot connect to the listener");
				e.setUiMessage(m_error);
				throw e;					
			}
		}
		else
			m_isAlreadyHasListener = true;
		
		// The first lookup is scoped to this proxy and the second covers all proxies. The second
		// is skipped if the first finds a conflict.
		if (!verifyNotAlreadyInstalledAsAnotherName(dbProxy, check.isDetectedDown()))
			return;
		
		if (!verifyNotAlreadyInstalledAsAnotherName(null, check.isDetectedDown()))
			return;
	}

	private boolean verifyNotAlreadyInstalledAsAnotherName(DbProxy dbProxy, boolean serverDown) throws PssInternalException
	{
		String serverAlias = m_util.getServerName(this);

		String fullName = m_util.getServerFullName(this);
		int port = m_util.getServerPort(this);
		
		// For example, serverDown true gives useCommunication false, so the locator is told not to
		// use communication.
		boolean useCommunication = !serverDown;
		ServerLocator locator = new ServerLocator(serverAlias, fullName, port,useCommunication, false, true, false, dbProxy);
		DbServer dbServer = locator.locate();
		if (dbServer == null)
			return true;
		
		// Across all proxies, a match is a conflict only with the same port on another proxy.
		// Within this proxy, a match is a conflict only under a different name.
		if (dbProxy == null)
		{
			if (dbServer.getPort() != port)
				return true;
			
			if (dbServer.getProxy().equals(getSetupProcess().getProxy()))
				return true;
		}
		else
		{
			if (dbServer.getName().equals(serverAlias))
				return true;
		}
			
		
			
		
		// Either conflict blocks installation, and m_isAlreadyHasListener keeps whatever value
		// checkWorker gave it.
		m_isBlocked = true;
		
		
		if (dbProxy == null)
		{
			m_error = new UiMessage(17631, "server and port installed on different node");
			m_error.setParameter("name", serverAlias);
			m_error.setParameter("exist", dbServer.getName());
			m_error.setParameter("port", port);
			m_error.setParameter("proxy", dbServer.getProxy().getAlias());
		}
		else
		{
			m_error = EntryRemoteServerNameValidate.getAlreadyExistsError(serverAlias, dbServer.getName()).getUiMessage();
		}
		return false;
	}


	@Override
	protected boolean isForceAdvancedRequired() throws PssInternalException
	{
		check();
		return m_isBlocked || m_isAlreadyHasListener;
	}	
	
	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// A hyphen is appended to the base field name before the util resolves it, in the style of
		// the "server-machine-port-" names.
		return m_util.getRequiredField(this, super.getRequiredField() + "-"); 
	}
	
	public boolean isBlockFields() throws PssInternalException
	{
		return isForceAdvancedRequired();
	}
	
	public boolean isListenerUp() throws PssInternalException
	{
		check();
		return m_isAlreadyHasListener;
	}


	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.HIGH;
	}



	/**
	 * Returns the first EntryServerForceAdvanced in the same collection whose util resolves the
	 * caller's server name. Reading another instance's private m_util is legal within the class.
	 * If no instance matches, an exception is thrown.
	 */
	public static EntryServerForceAdvanced getEntry(CollectionEntry entry, ServerEntryUtil util) throws PssInternalException
	{
		String requiredServer = util.getServerName(entry);
		for (CollectionEntry forceAdvanced : entry.getEntries().getAllEntriesByClass(EntryServerForceAdvanced.class))
		{
			EntryServerForceAdvanced serverForceAdvanced = (EntryServerForceAdvanced) forceAdvanced;
			if (requiredServer.equals(serverForceAdvanced.m_util.getServerName(serverForceAdvanced)))
				return serverForceAdvanced;
		}
			
		throw new InfraException(null,  "server " + requiredServer + "entry not found");
	}
	
	
	
}
