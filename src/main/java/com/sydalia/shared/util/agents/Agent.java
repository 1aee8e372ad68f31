/*
 * Wraps one agent record and drives it through start, stop, status and IVP requests. Constructors
 * turn a server, proxy or product and installation codes into an installation id, and optionally
 * an instance id, and init uses these to build the agent key and load the agent. Every control
 * request passes through controlAndWaitForStatus: it checks isAllowed, reports progress, sends an
 * XML request through Requestor and can then poll getStatus until the reported status matches the
 * request or the timeout passes. m_ignoreControlErrors turns many failures into a null status or a
 * quiet return, and the GUI wrappers let a user retry, skip or abort. The main-thread flag is
 * forced on around agent lookups and requests, then set back to the value captured at
 * construction.
 */
package com.sydalia.shared.util.agents;

import com.sydalia.infra.agents.AgentsLogger;
import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.agents.core.operation.AgentOperation;
import com.sydalia.infra.agents.core.operation.AgentOperationIvp;
import com.sydalia.infra.agents.core.operation.AgentOperationStart;
import com.sydalia.infra.agents.core.operation.AgentOperationStatus;
import com.sydalia.infra.agents.core.operation.AgentOperationStop;
import com.sydalia.infra.agents.core.response.AgentResponse;
import com.sydalia.infra.agents.core.response.AgentResponseStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;

import java.util.LinkedList;

import org.jdom.Element;

public class Agent {
	/**
	 * Set once by each constructor; every request reads its key, description, server and codes.
	 */
	private AgentWithStatus m_agent;
	/**
	 * When true, control, status and timeout errors are logged and swallowed, and null or nothing
	 * is returned instead of an exception.
	 */
	private boolean m_ignoreControlErrors = false;
	/**
	 * Passed to isAllowed on every control request; setForceCheckOfNonBlockingActionItems(true)
	 * sets it to false.
	 */
	private boolean m_ignoreNonBlockingForBatch = true;

	/**
	 * Caller's main-thread flag as captured at construction; each temporary setMainThread(true) is
	 * undone by restoring this value.
	 */
	private boolean m_isMainThread;
	/**
	 * Resource ids passed to isAllowed on every request; ids are appended as given, so duplicates
	 * are kept.
	 */
	private LinkedList<Integer> m_ignoredBlockingActionItems = new LinkedList<Integer>();

	/**
	 * Captures the caller's flag and forces main-thread mode while loading; the finally restores
	 * the flag even when a lookup throws. instanceId is used only when instanceIncluded is true.
	 */
	private void init(int installationId, boolean instanceIncluded, int instanceId) throws PssInternalException {
		m_isMainThread = MainThread.isMainThread();
		DbServer localServer = new SiteConfigParms().getLocalDbServer();
		try {
			MainThread.setMainThread(true);
			// A caller that was not on the main thread passes translated ids, so they are mapped
			// to real ids through the local server's proxy before the key is built.
			if (!m_isMainThread) {
				installationId = DbInstallation.loadProxyAndTranslatedId(localServer.getProxy(), installationId, true).getId();
				if (instanceIncluded) {
					instanceId = DbInstance.loadByProxyAndTranslatedId(localServer.getProxy(), instanceId, true).getId();
				}
			}
			// All agents are reloaded on each construction; the key shape, with or without an
			// instance id, must match the agent type being looked up.
			Agents agents = new Agents();
			agents.loadAll(true, false);
			AgentKeyCreator keyCreator;
			if (instanceIncluded) {
				keyCreator = new AgentKeyCreator(installationId, instanceId);
			} else {
				keyCreator = new AgentKeyCreator(installationId);
			}
			m_agent = agents.getAgent(keyCreator.getAgentKey(), true);
		} finally {
			MainThread.setMainThread(m_isMainThread);
		}
	}

	/**
	 * Uses an agent that is already loaded, so no lookup or id translation happens here.
	 */
	public Agent(AgentWithStatus agent) {
		m_agent = agent;
		m_isMainThread = MainThread.isMainThread();
	}

	public Agent(int installationId) throws PssInternalException {
		init(installationId, false, 0);
	}

	public Agent(int installationId, int instanceId) throws PssInternalException {
		init(installationId, true, instanceId);
	}

	/**
	 * Resolves both codes through RegisteredProducts and loads the installation of that product
	 * and type on the given server.
	 */
	private int getInstallationId(DbServer dbServer , String productCode, String installationCode) throws PssInternalException {
		RegisteredProducts products = RegisteredProducts.getInstance();
		DbInstallation installation = DbInstallation.loadByServerProductAndType(dbServer, products.produceProduct(productCode), products.produceInstallationDynamic(installationCode), false, true);
		return installation.getId();
	}

	/**
	 * Must run off the main thread, so init will translate the instance id through the local
	 * proxy.
	 */
	public Agent(String serverName, String productCode, String installationCode, int instanceId) throws PssInternalException {
		MainThread.verifyNotMainThread();
		DbServer dbServer = DbServer.loadByNameGlobal(serverName, false, true);
		init(getInstallationId(dbServer, productCode, installationCode), true, instanceId);
	}

	public Agent(DbServer server, String productCode, String installationCode, int instanceId) throws PssInternalException {
		init(getInstallationId(server, productCode, installationCode), true, instanceId);
	}

	/**
	 * Resolves the installation on the local server taken from the site configuration.
	 */
	public Agent(String productCode, String installationCode, int instanceId) throws PssInternalException {
		DbServer server = new SiteConfigParms().getLocalDbServer();
		init(getInstallationId(server, productCode, installationCode), true, instanceId);
	}

	public Agent(String serverName, String productCode, String installationCode) throws PssInternalException {
		MainThread.verifyNotMainThread();
		DbServer dbServer = DbServer.loadByNameGlobal(serverName, false, true);
		init(getInstallationId(dbServer, productCode, installationCode), false, 0);
	}

	/**
	 * Delegates through the code objects to the string-based server constructor without an
	 * instance.
	 */
	public Agent(DbServer server, ComponentInstallationType type) throws PssInternalException {
		this(server, type.getProductCode(), type.getInstallationCode());
	}

	public Agent(DbServer server, ProductCode productCode, InstallationCode installationCode) throws PssInternalException {
		this(server, productCode.getCode(), installationCode.getCode());
	}

	public Agent(DbServer server, String productCode, String installationCode) throws PssInternalException {
		init(getInstallationId(server, productCode, installationCode), false, 0);
	}

	/**
	 * Looks the installation up by proxy instead of by server before building the agent.
	 */
	public Agent(DbProxy dbProxy, String productCode, String installationCode) throws PssInternalException {
		RegisteredProducts products = RegisteredProducts.getInstance();
		DbInstallation dbInstallation = DbInstallation.loadByProductAndType(dbProxy, products.produceProduct(productCode), products.produceInstallationDynamic(installationCode), false, true);
		init(dbInstallation.getId(), false, 0);
	}

	public Agent(DbProxy dbProxy, ComponentInstallationType type) throws PssInternalException {
		this(dbProxy, type.getProductCode().getCode(), type.getInstallationCode().getCode());
	}

	/**
	 * Affects only later control requests, because the list is read when isAllowed runs.
	 */
	public void addIgnoredBlockingActionItem(int resourceId) {
		m_ignoredBlockingActionItems.add(resourceId);
	}

	public void start() throws PssInternalException {
		start(null);
	}


	/**
	 * Sends the request without waiting; a timeout of 0 still loads the registry default, which
	 * goes unused here.
	 */
	public void start(GuiApi guiApi) throws PssInternalException {
		controlAndWaitForStatus(new AgentOperationStart(), false, 0, false, guiApi);
	}

	public void setIgnoreControlErrors(boolean ignore) {
		m_ignoreControlErrors = ignore;
	}

	/**
	 * Passing true makes isAllowed also check non-blocking action items.
	 */
	public void setForceCheckOfNonBlockingActionItems(boolean force) {
		m_ignoreNonBlockingForBatch = !force;
	}

	public void startAndWaitForStatus(long timeoutMillis) throws PssInternalException {
		startAndWaitForStatus(timeoutMillis, null);
	}

	/**
	 * A timeout of 0 is replaced by the registry default in controlAndWaitForStatus.
	 */
	public void startAndWaitForStatus(long timeoutMillis, GuiApi guiApi) throws PssInternalException {
		controlAndWaitForStatus(new AgentOperationStart(), true, timeoutMillis, false, guiApi);
	}

	public void stop() throws PssInternalException {
		stop(null);
	}

	public void stop(GuiApi guiApi) throws PssInternalException {
		controlAndWaitForStatus(new AgentOperationStop(), false, 0, false, guiApi);
	}

	public void stopAndWaitForStatus(long timeoutMillis) throws PssInternalException {
		stopAndWaitForStatus(timeoutMillis, null);
	}

	public void stopAndWaitForStatus(long timeoutMillis, GuiApi guiApi) throws PssInternalException {
		controlAndWaitForStatus(new AgentOperationStop(), true, timeoutMillis, false, guiApi);
	}

	// in GUI mode the user is asked whether to retry, skip or abort when
	// the agent operation fails
	public void stopAndWaitForStatusGuiWrapper(GuiApi guiApi, long timeoutMillis) throws PssInternalException {
		controlAndWaitForStatusGuiWrapper(guiApi, timeoutMillis, true);
	}

	public void startAndWaitForStatusGuiWrapper(GuiApi guiApi, long timeoutMillis) throws PssInternalException {
		controlAndWaitForStatusGuiWrapper(guiApi, timeoutMillis, false);
	}

	/**
	 * Repeats the operation until it succeeds, an error is ignored or the user picks SKIP; RETRY
	 * repeats it, and after ABORT the loop goes on unless signalProcessAbort throws.
	 */
	private void controlAndWaitForStatusGuiWrapper(GuiApi guiApi, long timeoutMillis, boolean stop) throws PssInternalException {
		AgentsLogger.getLogger().fine("stop (" + stop + ") for agent " + m_agent.getAgentDescription(UiLanguage.DEFAULT));
		while (true) {
			try {
				if (stop) {
					stopAndWaitForStatus(timeoutMillis, guiApi);
				} else {
					startAndWaitForStatus(timeoutMillis, guiApi);
				}
				break;
			} catch (PssInternalException e) {
				if (m_ignoreControlErrors) {
					AgentsLogger.getLogger().fine("ignoring error", e);
					break;
				}
				// Outside GUI mode the error propagates unchanged, so there is no retry.
				if (!GuiApi.isGuiMode(guiApi)) {
					throw e;
				}
				UiMessage uiMessage = new UiMessage(e);
				UiButtons uiButtons = new UiButtons();
				uiButtons.add(ButtonType.RETRY);
				uiButtons.add(ButtonType.SKIP);
				uiButtons.add(ButtonType.ABORT);
				NotifyRequestMessageNotification messageNotification = new NotifyRequestMessageNotification(uiButtons, uiMessage);
				ButtonType buttonType = guiApi.signalUserAction(messageNotification, e).getButton();
				if (buttonType.equals(ButtonType.ABORT)) {
					guiApi.signalProcessAbort(new InfraException(uiMessage));
				}
				if (buttonType.equals(ButtonType.SKIP)) {
					break;
				}
			}
		}
	}

	/**
	 * Stops without waiting, pauses a fixed 2000 ms and starts without waiting, so the start may
	 * arrive before the agent has stopped.
	 */
	public void restart() throws PssInternalException {
		stop();
		EnhancedTime.sleep(2000);
		start();
	}

	/**
	 * Waits for the stop status up to the timeout, then starts without waiting.
	 */
	public void restart(long timeoutMillis) throws PssInternalException {
		stopAndWaitForStatus(timeoutMillis);
		start();
	}

	/**
	 * Builds a data element with the agent key, the command code and the id of user "admin", sends
	 * it as a single perform-agent-request to in-agents-simple at /main, and returns the first
	 * response.
	 */
	private Element sendAgentRequest(AgentOperation request) throws PssInternalException {
		String key = m_agent.getKey(false, false);
		int userId = DbUser.loadByName("admin", true).getId();

		Element data = new Element("data");
		data.addContent((new Element("AGENT_KEY")).setText(key));
		data.addContent((new Element("command")).setText(request.getRequestCode()));
		data.addContent((new Element("login-user-id")).setText(Integer.toString(userId)));

		Requestor requestor = new Requestor("in-agents-simple", "/main");
		requestor.addRequest("perform-agent-request", data);
		requestor.sendRequests();
		return requestor.getFirstResponse();
	}

	/**
	 * With m_ignoreControlErrors set a send failure yields null; otherwise it is wrapped with the
	 * request description and agent name.
	 */
	private String sendAgentRequestAndGetStatus(AgentOperation request) throws PssInternalException {
		try {
			Element response = sendAgentRequest(request);
			return AgentResponseStatus.getStatus(response);
		} catch (PssInternalException e) {
			if (m_ignoreControlErrors) {
				return null;
			}
			throw new InfraException(e, request.getRequestDescription() + " failed for agent " + m_agent.getAgentDescription(UiLanguage.DEFAULT));
		}
	}

	private String controlAndWaitForStatus(AgentOperation request, boolean waitForStatus, long timeoutMillis, boolean returnedValueRequired, GuiApi guiApi) throws PssInternalException {
		String status;
		AgentsLogger.getLogger().fine(request.getRequestDescription() + " for agent " + m_agent.getAgentDescription(UiLanguage.DEFAULT));

		// Zero means "use the registry default"; getStatus always passes 0, so every status call
		// reads the registry.
		if (timeoutMillis == 0) {
			timeoutMillis = QuickRegistry.getValueLong("/registry/products/infrastructure/agents/settings/agents-default-timeout");
		}
		try {
			boolean allowed;
			try {
				// isAllowed is evaluated in main-thread mode; the inner finally restores the flag
				// before any error reaches the outer catch.
				MainThread.setMainThread(true);
				allowed = m_agent.isAllowed(request, null, m_ignoreNonBlockingForBatch, m_ignoredBlockingActionItems);
			} finally {
				MainThread.setMainThread(m_isMainThread);
			}
			// A disallowed operation sends nothing and returns null, which waitForStatus also
			// takes as a signal to stop polling.
			if (!allowed) {
				AgentsLogger.getLogger().fine("not allowed for agent");
				return null;
			}
		} catch (Exception e) {
			AgentsLogger.getLogger().fine("got error from isAllowed", e);
			// returnedValueRequired is true only from getStatus, so there the error is always
			// thrown and getStatus's own handler decides whether to ignore it, retry or skip.
			if (!m_ignoreControlErrors || returnedValueRequired) {
				throw new InfraException(e, request.getRequestDescription() + " failed for agent " + m_agent.getAgentDescription(UiLanguage.DEFAULT));
			} else {
				return null;
			}
		}
		// The status returned is the one in the immediate response, not the status reached after
		// waiting.
		updateProgress(guiApi, 11533, 11534, request);
		status = sendAgentRequestAndGetStatus(request);
		if (waitForStatus) {
			updateProgress(guiApi, 11535, 11536, request);
			waitForStatus(request, timeoutMillis);
		}
		return status;
	}

	/**
	 * Start and stop get their own message resources; status and IVP requests return without any
	 * progress update.
	 */
	private void updateProgress(GuiApi guiApi, int resourceForStart, int resourceForStop, AgentOperation request) throws PssInternalException {
		int resource;
		if (request instanceof AgentOperationStart) {
			resource = resourceForStart;
		} else if (request instanceof AgentOperationStop) {
			resource = resourceForStop;
		} else {
			return;
		}
		UiMessage message = new UiMessage(resource);
		String agent = ComponentInstallationType.getNiceTranslation(m_agent.getProductCode(), m_agent.getInstallationCode(), UiLanguage.DEFAULT);
		message.setParameter("agent", agent);
		message.setParameter("server",m_agent.getServer().getName());
		GuiApiProgress.updateProgressMessage(guiApi, message);
	}

	/**
	 * Polls getStatus(null) every 3000 ms; with a 10000 ms timeout and fast calls, polls run near
	 * 0, 3, 6 and 9 s before the loop exits. A null status, or one equal to the request code
	 * ignoring case, ends the wait early.
	 */
	private void waitForStatus(AgentOperation request, long timeoutMillis) throws PssInternalException {
		long startTime = System.currentTimeMillis();
		while (System.currentTimeMillis() - startTime < timeoutMillis) {
			String status = getStatus(null);
			if (status == null) {
				return;
			}
			if (status.equalsIgnoreCase(request.getRequestCode())) {
				return;
			}
			EnhancedTime.sleep(3000);
		}
		// The time parameter is whole seconds by integer division, so 90500 ms is shown as 90.
		if (!m_ignoreControlErrors) {
			InfraException e = new InfraException(null, "timeout " + timeoutMillis + " passed waiting for agent "
					+ m_agent.getAgentDescription(UiLanguage.DEFAULT));
			e.setErrorNumber(11503);
			String agent = ComponentInstallationType.getNiceTranslation(m_agent.getProductCode(), m_agent.getInstallationCode(), UiLanguage.DEFAULT);
			e.setParameter("agent", agent);
			e.setParameter("server",m_agent.getServer().getName());
			e.setParameter("time",timeoutMillis/1000);
			throw e;
		}
	}

	// guiApi is allowed to be null
	public String getStatus(GuiApi guiApi) throws PssInternalException {
		// Each try issues a status request; without GUI mode errors are thrown, and with it the
		// user chooses RETRY, SKIP (which returns null) or ABORT.
		AgentsLogger.getLogger().finer("status for agent " + m_agent.getAgentDescription(UiLanguage.DEFAULT));

		while (true) {
			try {
				String status = controlAndWaitForStatus(new AgentOperationStatus(), false, 0, true, guiApi);
				AgentsLogger.getLogger().fine(status + " result status for agent " + m_agent.getAgentDescription(UiLanguage.DEFAULT));
				return status;
			} catch (PssInternalException e) {
				if (m_ignoreControlErrors) {
					AgentsLogger.getLogger().fine("ignoring error", e);
					return null;
				}
				if (!GuiApi.isGuiMode(guiApi)) {
					throw e;
				}
				UiMessage uiMessage = new UiMessage(e);
				UiButtons uiButtons = new UiButtons();
				uiButtons.add(ButtonType.RETRY);
				uiButtons.add(ButtonType.SKIP);
				uiButtons.add(ButtonType.ABORT);
				NotifyRequestMessageNotification messageNotification = new NotifyRequestMessageNotification(uiButtons, uiMessage);
				ButtonType buttonType = guiApi.signalUserAction(messageNotification, e).getButton();
				if (buttonType.equals(ButtonType.ABORT)) {
					guiApi.signalProcessAbort(new InfraException(uiMessage));
				}
				if (buttonType.equals(ButtonType.SKIP)) {
					return null;
				}
			}
		}
	}

	/**
	 * Sends the IVP request directly in main-thread mode with no isAllowed check; an empty
	 * UiMessages means the response held no IVP_ERRORS element.
	 */
	public UiMessages ivp() throws PssInternalException {
		try {
			MainThread.setMainThread(true);
			AgentOperationIvp request = new AgentOperationIvp();
			Element response = sendAgentRequest(request);
			Element agentResponse = response.getChild(AgentResponse.RESPONSE);
			Element ivpErrors = agentResponse.getChild("IVP_ERRORS");
			if (ivpErrors == null) {
				return new UiMessages();
			}
			return new UiMessages(ivpErrors, true, null, null);
		}finally {
			MainThread.setMainThread(m_isMainThread);
		}
	}
	
	/**
	 * Delegates to the wrapped agent's own text.
	 */
	@Override
	public String toString() {
		return m_agent.toString();
	}
}
