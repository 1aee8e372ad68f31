/*
 * Collects an optional per-server ping field and, unless setup runs on that server itself, checks
 * the remote server before installing. The server's full name and port come from a ServerEntryUtil
 * built from the prefix and the exists-parameter. handleDefaults runs a main-and-proxy
 * installation check and then a server availability check. When the server's secured-protocol
 * parameter is true, it also checks the remote crypt setup and restarts the remote server. The
 * entry is in scope only when the server's port entry is.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.communication.core.streams.crypt.install.NewServer;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerCheckMainAndProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerPing extends CollectionEntryDetectOneField {
	private String m_prefix;
	private ServerEntryUtil m_util;

	public EntryServerPing(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		// The detected proxy id is added as a scope before handleScope lets the util add its own
		// per-server scopes.
		addScope("detected-proxy-id");
		m_prefix = prefix;
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		// The port scope is checked first: if it is missing, the entry is skipped and the
		// superclass is not asked.
		if (!m_util.isScopeExists(this, "server-machine-port-", forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-ping-");
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// When setup runs on the server itself there is no remote side to check, so none of the
		// checks below run.
		if (SetupProcessServer.isInstalledOnServer(getParameters(), m_prefix)) return;

		String fullName = m_util.getServerFullName(this);
		int port = m_util.getServerPort(this);

		ServerCheckMainAndProxy check = new ServerCheckMainAndProxy(getSetupProcess().getProxy(), fullName, port);
		check.verifyOkForInstallation(false);

		EntryServerVerifyConnectionWithUser.verifyServerAvailable(getSetupProcess(), m_prefix);

		// let's ensure that both sides are with crypt installed
		Boolean secured = getParameters().getParameterValueAsBoolean(m_util.getParameterName(this, "server-machine-secured-protocol-"), false);
		// A missing value (null) and false both skip the crypt check, so it runs only on an
		// explicit true.
		if (secured != null && secured) verifyCommunicationEncryption(fullName, port);
	}

	private void verifyCommunicationEncryption(String server, int port) throws PssInternalException {
		// The first attempt uses install mode and, only if it throws PssInternalException, is
		// retried without install mode. Any exception from the retry, or any other exception type
		// from the first attempt, becomes an InfraException with error number 17368.
		try {
			try {
				verifyAndRestart(server, port, true);
			} catch (PssInternalException e) {
				verifyAndRestart(server, port, false);
			}
		} catch (Exception e) {
			InfraException setupException = new InfraException(e, "wrong encryption - run extract command");
			setupException.setErrorNumber(17368);
			throw setupException;
		}
	}

	private void verifyAndRestart(String server, int port, boolean installMode) throws PssInternalException {
		// The server name is passed as both the first and second argument, and the crypt directory
		// is a path relative to the working directory.
		NewServer newServer = new NewServer(server, server, port, installMode, "./infra/listener/etc/crypt");
		newServer.verifyServerCrypt();
		newServer.restartServer();
	}

}
