/*
 * Works out a default port for one server and stores it both as the entry default and, when the
 * user has not set one, as the port parameter. The entry has HIGH priority and overrides
 * runIfScopeExists to return true. getPort looks for the port in this order: a default already
 * present, the stored DbServer port when setup runs on the server itself, and then the main
 * infrastructure's installed DB server port. That last port may be moved up to a free one when the
 * detect-free-port setting is on.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.server.ServerCheck;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerPort extends CollectionEntryDetectOneField {
	private String m_prefix;
	private ServerEntryUtil m_util;
	
	public EntryServerPort(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return m_util.isMandatory(this);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.HIGH;
	}
	
	@Override
	protected boolean runIfScopeExists() throws PssInternalException {
		return true;
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-port-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		int port = getPort();
		
		String portParameter = m_util.getParameterName(this, "server-machine-port-");
		getDefaults().setDefaultValue(portParameter, port);
		// The parameter is written only when absent, so a port supplied by the user wins over the
		// detected one, while the default is always refreshed.
		if (getParameters().getParameter(portParameter, false) == null) getParameters().setParameter(portParameter, port);
	}

	private int getPort() throws PssInternalException {
		// A default already recorded under the port parameter name is returned as it is, which
		// skips loading from the database and probing ports.
		Integer port = getDefaults().getParameterValueAsInteger(m_util.getParameterName(this, "server-machine-port-"));
		if (port != null) return port;
		
		String alias = m_util.getServerName(this);
		
		// When setup runs on the server itself, the port is read from the DbServer record found by
		// the proxy and the server alias.
		if (SetupProcessServer.isInstalledOnServer(getParameters(), m_prefix)) return DbServer.loadByProxyAndName(getSetupProcess().getProxy(), alias, false, true).getPort();
		port = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer().getPort(); // default
		// When the detect-free-port setting is off, the main server's port is used without
		// checking whether it is free.
		if (!SetupRegistrySettings.getInstance().getSettingBoolean("detect-free-port")) return port;

		// look for a free port until the timeout elapses; on timeout the last checked port is used
		long timeout = SetupRegistrySettings.getInstance().getSettingLong("detect-free-port-timeout");
		long start = System.currentTimeMillis();
		// Example: the base port is 5000; 5000 fails isOkForInstallation(true) and 5001 passes, so
		// the loop ends at 5001, which is stored and returned. If the timeout is reached first,
		// the return below skips that parameter write.
		while(!new ServerCheck(m_util.getServerFullName(this), port).isOkForInstallation(true)) {
			if (System.currentTimeMillis() - start > timeout) return port;
			port++;
		}
		// The parameter name here is built from the literal prefix plus the alias.
		getParameters().setParameter("server-machine-port-" + alias, port.intValue());
		
		return port;
	}
	
}
