/*
 * Controls the agent of one installed product on a named server. The agent is found through the
 * database: the server by proxy and name, then the installation by product and installation code,
 * whose id builds the agent key. The result is cached after the first lookup. Start and stop wrap
 * it in an Agent that ignores control errors, optionally wait for the status through the process
 * GUI API, and report progress.
 */
package com.sydalia.infra.setup.core.agents;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.agents.AgentKeyCreator;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstalledAgent {
	// ---------------------------
	// static
	// ---------------------------
	public final static int TIME_ESTIMATION = 5;

	// ---------------------------
	// members
	// ---------------------------
	private SetupProcess m_process;
	private ProductCode m_productCode;
	private InstallationCode m_installationCode;
	private String m_serverName;
	/**
	 * Null until load or the first control call; after that it is reused and never looked up
	 * again.
	 */
	private AgentWithStatus m_agent = null;

	// ---------------------------
	// constructors
	// ---------------------------
	public InstalledAgent(
			SetupProcess process,
			ProductCode productCode,
			InstallationCode installationCode,
			String serverName)
			throws PssInternalException {
		// members
		m_process = process;
		m_productCode = productCode;
		m_installationCode = installationCode;
		m_serverName = serverName;
	}

	// ---------------------------
	// public methods
	// ---------------------------
	public void stop(boolean waitForStop) throws PssInternalException {
		control(waitForStop, "stop");
	}

	public void start(boolean waitForStart) throws PssInternalException {
		control(waitForStart, "start");
	}

	public DbInstallation getDbInstallation() throws PssInternalException {
		DbServer dbServer = DbServer.loadByProxyAndName(m_process.getProxy(), m_serverName, false, true);
		DbInstallation dbInstallation = DbInstallation.loadByServerProductAndType(dbServer, m_productCode,
				m_installationCode, false, true);
		return dbInstallation;
	}

	protected AgentWithStatus getAgent() throws PssInternalException {
		// prepare agent key
		DbInstallation dbInstallation = getDbInstallation();
		AgentKeyCreator keyCreator = new AgentKeyCreator(dbInstallation.getId());
		return keyCreator.getAgent();
	}

	public void load() throws PssInternalException {
		// Lets callers resolve the agent before controlling it; later calls keep the cached agent.
		if (m_agent == null) {
			m_agent = getAgent();
		}
	}

	private void control(boolean waitForCompletion, String operation)
			throws PssInternalException {

		// prepare agent key
		if (m_agent == null) {
			m_agent = getAgent();
		}
		// prepare agent
		Agent agent = new Agent(m_agent);
		// Control errors are ignored on the wrapper, so start and stop rely on the status wait,
		// when requested, rather than on a control failure.
		agent.setIgnoreControlErrors(true);
		agent.setForceCheckOfNonBlockingActionItems(true);
		// perform operation		
		if (operation.equals("start")) {
			// case on template, no need to start
			if (m_agent.isTemplateRelated()) { return; }
			if (waitForCompletion) {
				agent.startAndWaitForStatusGuiWrapper(m_process.getGuiApi(), 30000);
			} else {
				agent.start();
			}
		} else {
			if (waitForCompletion) {
				agent.stopAndWaitForStatusGuiWrapper(m_process.getGuiApi(), 30000);
			} else {
				agent.stop();
			}
		}
		// report
		m_process.progressReportCompleted(TIME_ESTIMATION, "control agent");
	}

	protected SetupProcess getProcess() {
		return m_process;
	}
}
