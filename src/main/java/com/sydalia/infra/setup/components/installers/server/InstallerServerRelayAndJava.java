/*
 * Works out whether a server's relay and Java listener must be installed or removed, then carries
 * that out against the server's proxy and the database. The time-estimate methods set four action
 * flags by comparing the requested parameters with the database server record. `doInstall` and
 * `doEdit` then act on those flags, so an estimate must be computed before either runs. Each
 * action follows the same order: sync the database to the proxy, send a request through the proxy,
 * adjust the direct-routing indication, and save the new relay/JRE state on the `DbServer`.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.I3FocalPointFile;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.communication.DirectRoutingIndication;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class InstallerServerRelayAndJava extends InstallerComponent {
	/**
	 * Progress units for one step: returned by the estimate and reported after each action that
	 * runs.
	 */
	private static final int TIME = 20;
	/**
	 * Action flags set only by `getTimeEstimationEdit` and read by `handleInstallationScript`.
	 */
	private boolean m_installRelay;
	private boolean m_uninstallRelay;
	private boolean m_installJava;
	private boolean m_uninstallJava;
	private ServerParameters m_parameters;
	private SetupProcess m_process;
	private DbServer m_dbServer;

	public InstallerServerRelayAndJava(SetupProcess process, ComponentInstallation component) throws PssInternalException {
		super(process, component);
		m_dbServer = component.getServer();
		String serverName = m_dbServer.getName();
		// In uninstall mode, parameters are built from a machine-name parameter set to the
		// server's own name. Otherwise they come from the process's server list.
		if (process.getMode() instanceof SetupModeUninstall) {
			process.getParameters().setParameter(serverName + "-server-machine-name", serverName);
			m_parameters = new ServerParameters(process, serverName + "-server-machine-name", false);
		} else {
			m_parameters = process.getServers().getServerByName(serverName, true).getParameters();
		}
		m_process = process;
	}

	@Override
	protected InstallerPriority getPriority() {
		return InstallerPriority.INSTALL_HIGH;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		m_installRelay = false;
		m_uninstallRelay = false;
		m_installJava = false;
		m_uninstallJava = false;
		// A null value means the relay setting is not given, so the relay is left as it is.
		Boolean useRelay = m_parameters.getUseRelay(false);
		if (useRelay != null) {
			if (useRelay)  {
				if (! isRelayInstalled())
					m_installRelay = true;
			} else if (isRelayInstalled())
				m_uninstallRelay = true;
		}
		Boolean useJava = m_parameters.getUseJre(false);
		if (useJava != null) {
			if (useJava)  {
				if (! isJavaInstalled())
					m_installJava = true;
			} else if (isJavaInstalled())
				m_uninstallJava = true;
		}
		if (m_uninstallRelay && (! m_uninstallJava)) {
			m_installJava = JreFiles.isStandardJreAgentSupported(m_dbServer, false);
		}
		// A relay install overrides any Java action, because `updateToRelay` marks the JRE as
		// present anyway.
		if (m_installRelay) {
			m_installJava = false;
			m_uninstallJava = false;
		} else {
			if (m_installJava) {
				m_uninstallRelay = false;
			}
		}
		// Returns TIME once, even when both a relay and a Java action are pending.
		if (m_installJava || m_installRelay || m_uninstallJava || m_uninstallRelay)
			return TIME;
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return getTimeEstimationEdit();
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException {
		return 0;
	}

	@Override
	protected void doInstall() throws PssInternalException {
		handleInstallationScript();
	}

	@Override
	protected void doUninstall() throws PssInternalException {
	}

	@Override
	protected void doEdit() throws PssInternalException {
		handleInstallationScript();
	}

	/**
	 * Relay actions run before Java actions. Within each pair, install takes precedence over
	 * uninstall.
	 */
	private void handleInstallationScript() throws PssInternalException {
		if (m_installRelay) {
			installRelay();
			getSetupProcess().progressReportCompleted(TIME, "relay install");
		} else if (m_uninstallRelay) {
			uninstallRelay();
			getSetupProcess().progressReportCompleted(TIME, "relay uninstall");
		}
		if (m_installJava) {
			installJava();
			getSetupProcess().progressReportCompleted(TIME, "java install");
		} else if (m_uninstallJava) {
			uninstallJava();
			getSetupProcess().progressReportCompleted(TIME, "java uninstall");
		}
	}

	private boolean isRelayInstalled() throws PssInternalException {
		return m_dbServer.getRelay();
	}

	private boolean isJavaInstalled() throws PssInternalException {
		return m_dbServer.getJre();
	}

	private void installRelay() throws PssInternalException {
		SetupLogger.trace("installing relay on " + m_parameters.getName());
		launchSync(m_process.getProxy().getId());
		sendUpdateRelayRequest(true);
		// Updates the database only after the proxy request has returned.
		updateToRelay(true);
	}

	private void uninstallRelay() throws PssInternalException {
		SetupLogger.trace("uninstalling relay on " + m_parameters.getName());
		launchSync(m_process.getProxy().getId());
		sendUpdateRelayRequest(false);
		// Rewrites the focal-point file on the server before the database drops the relay flag.
		updateI3fpXml();
		updateToRelay(false);
	}

	private void installJava() throws PssInternalException {
		SetupLogger.trace("installing java listener on " + m_parameters.getName());
		UiMessage progressMessage = new UiMessage(17554);
		progressMessage.setParameter("server", m_parameters.getName());
		GuiApiProgress.updateProgressMessage(getSetupProcess().getGuiApi(), progressMessage);
		// Unmonitored or unsupported servers leave the method early, so the database JRE flag
		// stays unchanged for them.
		if (! m_dbServer.getMonitored()) {
			SetupLogger.trace("server is umonitored (" + m_parameters.getName() + "), will not install listener");
			return;
		}
		if (! JreFiles.isStandardJreAgentSupported(m_dbServer, false)) {
			SetupLogger.trace("java is not supported for server (" + m_parameters.getName() + "), installing C listener");
			return;
		}
		launchSync(m_process.getProxy().getId());
		updateI3fpXml();
		sendUpdateJavaRequest(true);
		updateDbToJava(true);

	}

	private void updateI3fpXml() throws PssInternalException {
		I3FocalPointFile i3fpFile = new I3FocalPointFile(m_parameters, getSetupProcess().getProxy());
		i3fpFile.updateFileOnServer();
	}

	private void uninstallJava() throws PssInternalException {
		SetupLogger.trace("uninstalling java listener on " + m_parameters.getName());
		launchSync(m_process.getProxy().getId());
		sendUpdateJavaRequest(false);
		updateDbToJava(false);
	}

	private void sendUpdateJavaRequest(boolean installJava) throws PssInternalException {
		Element request = new Element("dummy");
		request.addContent(new Element("server-id").setText(Integer.toString(m_dbServer.getId())));
		request.addContent(new Element("install-java").setText(Boolean.toString(installJava)));

		// Routed to this process's proxy by its id.
		Requestor requestor = new Requestor("in-setup-simple", "/proxy/" + m_process.getProxy().getId());
		requestor.addRequest("i3fp-install-java", request);
		requestor.sendRequests();
		if (installJava) {
			// After a Java install, the direct-routing indication is deleted, the same as when the
			// relay is switched off.
			updateDisableDirectIndication(m_dbServer.getFullName(), m_dbServer.getPort(), false);
		}
	}

	private void sendUpdateRelayRequest(boolean useRelay) throws PssInternalException {
		Element request = new Element("dummy");
		request.addContent(new Element("server-id").setText(Integer.toString(m_dbServer.getId())));
		request.addContent(new Element("install-relay").setText(Boolean.toString(useRelay)));

		Requestor requestor = new Requestor("in-setup-simple", "/proxy/" + m_process.getProxy().getId());
		requestor.addRequest("i3fp-relay", request);
		// The timeout comes from the registry setting `convert-listener-request-timeout`.
		requestor.setTimeout(SetupRegistrySettings.getInstance().getSettingInt("convert-listener-request-timeout"));
		requestor.sendRequests();
		// Pauses five seconds after the request before touching the direct-routing indication.
		EnhancedTime.sleep(5 * 1000);
		updateDisableDirectIndication(m_dbServer.getFullName(), m_dbServer.getPort(), useRelay);
	}

	private void updateToRelay(boolean useRelay) throws PssInternalException {
		m_dbServer.setRelay(useRelay);
		// Turning the relay on also sets the JRE flag.
		if (useRelay)
			m_dbServer.setJre(true);
		m_dbServer.update();
	}

	private void updateDbToJava(boolean useJava) throws PssInternalException {
		m_dbServer.setJre(useJava);
		// Turning Java on clears the relay flag. Turning it off leaves the relay flag alone.
		if (useJava)
			m_dbServer.setRelay(false);
		m_dbServer.update();
	}

	/**
	 * Creates the direct-routing indication for server:port when `useRelay` is true and deletes it
	 * otherwise. It is public and static so it can be called without an installer instance.
	 */
	public static void updateDisableDirectIndication(String serverFullName, int serverPort, boolean useRelay) throws PssInternalException {
		if (useRelay) {
			new DirectRoutingIndication(serverFullName, serverPort).createIndication();
		} else {
			new DirectRoutingIndication(serverFullName, serverPort).deleteIndication();
		}
	}

	private void launchSync(int proxyId) throws PssInternalException {
		SetupLogger.trace("sync DB to proxy " + proxyId);
		SyncProxy.syncToProxyStandard(proxyId);
	}
}
