/*
 * Variant of InstalledAgent for an agent tied to one instance. The instance is found by its own
 * server, technology and name, and that server may differ from the installation's server. Only the
 * agent lookup is replaced; caching, start, stop and progress reporting come from the base class.
 */
package com.sydalia.infra.setup.core.agents;

import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.agents.AgentKeyCreator;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstalledAgentPerInstance extends InstalledAgent {
	// ---------------------------
	// members
	// ---------------------------
	private String m_instanceServerName;
	private String m_instanceName;
	private TechnologyCode m_instanceTechnology;

	// ---------------------------
	// constructors
	// ---------------------------
	public InstalledAgentPerInstance(
			SetupProcess process,
			ProductCode productCode,
			InstallationCode installationCode,
			String serverName,
			String instanceServerName,
			String instanceName,
			TechnologyCode instanceTechnology)
			throws PssInternalException {
		super(process, productCode, installationCode, serverName);
		// members
		m_instanceName = instanceName;
		m_instanceServerName = instanceServerName;
		m_instanceTechnology = instanceTechnology;
	}

	// ---------------------------
	// protected methods
	// ---------------------------
	@Override
	protected AgentWithStatus getAgent() throws PssInternalException {
		// prepare agent key
		DbServer dbServer = DbServer.loadByProxyAndName(getProcess().getProxy(), m_instanceServerName, false, true);
		// The instance is resolved on the instance server, not on the installation server that
		// getDbInstallation uses.
		DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(
				dbServer, m_instanceTechnology, m_instanceName, false, true);
		// The key is built from both the installation id and the instance id, rather than from the
		// installation id alone as in the base class.
		AgentKeyCreator keyCreator = new AgentKeyCreator(getDbInstallation().getId(), dbInstance.getId());
		return keyCreator.getAgent();
	}
}
