/*
 * Polls a listener at a server and port until it answers or a deadline passes, showing the
 * remaining seconds in the GUI progress message on every attempt. When `waitForMain` is set, the
 * main process must also be initialized and its `/main` agent reachable. `setInstall` chooses
 * which error number the timeout exception carries.
 */
package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainStartup;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class ListenerStartupWait {
	//<< setup timeout
	public static final String LISTENER_START_TIMEOUT= "wait-for-listener-timeout";
	/**
	 * Registry key for the timeout used instead of `LISTENER_START_TIMEOUT` when `m_isI3fp` is
	 * set.
	 */
	public static final String I3FP_START_TIMEOUT = "wait-for-i3fp-timeout";

	private String m_serverFullName;
	private int m_port;
	/**
	 * When true, the listener must also report the current version, not just accept a connection.
	 */
	private boolean m_currentVersionOnly;
	private GuiApi m_guiApi;
	private boolean m_isI3fp;
	private boolean m_isInstall = false;

	public ListenerStartupWait(DbServer server, boolean currentVersionOnly, GuiApi guiApi, boolean isI3fp) throws PssInternalException {
		m_serverFullName = server.getFullName();
		m_port = server.getPort();
		m_currentVersionOnly = currentVersionOnly;
		m_guiApi = guiApi;
		m_isI3fp = isI3fp;
	}

	public ListenerStartupWait(String serverFullName, int port, boolean currentVersionOnly, GuiApi guiApi, boolean isI3fp) throws PssInternalException {
		m_serverFullName = serverFullName;
		m_port = port;
		m_currentVersionOnly = currentVersionOnly;
		m_guiApi = guiApi;
		m_isI3fp = isI3fp;
	}

	/**
	 * Targets the local bind address and the first port listed for the infrastructure product, and
	 * requires the current version.
	 */
	public ListenerStartupWait(GuiApi guiApi, boolean isI3fp) throws PssInternalException {
		this(SiteConfigParms.getLocalBindAddress(), new PortsData(RegisteredProductInfrastructure.PRODUCT_CODE.getCode()).getPorts().getFirst(),
				true, guiApi, isI3fp);
	}

	public void setInstall(boolean install) {
		m_isInstall = install;
	}

	public void waitForStartup() throws PssInternalException {
		waitForStartup(0, false);
	}

	public void waitForStartup(long timeout, boolean waitForMain) throws PssInternalException {
		// A zero timeout means it is read from the registry. The value is in milliseconds, since
		// it is added to `currentTimeMillis`.
		if (timeout == 0) {
			if (m_isI3fp)
				timeout = SetupRegistrySettings.getInstance().getSettingLong(I3FP_START_TIMEOUT);
			else
				timeout = SetupRegistrySettings.getInstance().getSettingLong( LISTENER_START_TIMEOUT);
		}
		long endTime = System.currentTimeMillis() + timeout;
		while (true) {
			long remainSeconds = endTime - System.currentTimeMillis();
			// Shown in whole seconds: with a 60000 ms timeout, the first message says 60.
			remainSeconds /= 1000;
			UiMessage message = new UiMessage(17689, "waiting for listener");
			message.setParameter("server", m_serverFullName);
			message.setParameter("port", m_port);
			message.setParameter("remain", remainSeconds);
			GuiApiProgress.updateProgressMessage(m_guiApi, message);
			//waiting for listener %{server}:%{port% to start (%{remain}% seconds remain...)

			try {
				verifyListenerUp();
				if (waitForMain) {
					if (! MainStartup.isMainInitialized())
						throw new InfraException(null, "main not started yet");
					new CommunicationVerifier().verifyAgentUp("/main");
				}
				SetupLogger.trace("Listener on " + m_serverFullName + " port " + m_port + " is running OK");
				return;
			} catch (Exception ex) {
				// The deadline is checked only after a failed attempt, so a late success still
				// returns. If a file named `i3fp_wait_startup_forever` exists in the working
				// directory, the wait never times out.
				if ((! new File("i3fp_wait_startup_forever").exists()) && (System.currentTimeMillis() > endTime)) {
					InfraException setupException = new InfraException(ex, "timeout waiting");
					if (m_isInstall)
						setupException.setErrorNumber(11263);
					else
						setupException.setErrorNumber(17679);
					// Failed waiting for I3fp listener/main on %{server}:%{port} to start. Please check the diag file on server if there are any errors on startup. 
					setupException.setParameter("server", m_serverFullName);
					setupException.setParameter("port", m_port);
					throw setupException;
				}
			}
			// Retries every two seconds.
			EnhancedTime.sleep(2000);
		}
	}

	private void verifyListenerUp() throws PssInternalException {
		new CommunicationVerifier().verifyListener(m_serverFullName, m_port);
		if (m_currentVersionOnly) {
			new ListenerIdCheck(m_serverFullName, m_port).verifyCurrentVersion();
		}
	}
}
