/*
 * Collects whether a server uses the communication relay, and allows the value to be edited after
 * a change. The default comes first from a value loaded for a changed server name. Otherwise it
 * comes from the relay flag of the server's installed DbServer, or is false when no installed
 * server is found.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerRelay extends CollectionEntryDetectOneField {
	private ServerEntryUtil m_util;

	public EntryServerRelay(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		// Overridden to true, so this entry's value may be edited after a change.
		return true;
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		// A null field makes the util check the server scope alone, without tying it to any one
		// per-server parameter.
		if (!m_util.isScopeExists(this, null, forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return m_util.isMandatory(this);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-use-communication-relay-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// A true result means a default for the changed server name was loaded, so the
		// installed-server lookup is skipped.
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-use-communication-relay-")) return;
		DbServer dbServer = m_util.getInstalledDbServer(this);
		// No installed server, as with a server being added, gives false; otherwise the installed
		// server's relay flag is used.
		if (dbServer == null) getDefaults().setDefaultValue(m_util.getParameterName(this, "server-machine-use-communication-relay-"), false);
		else getDefaults().setDefaultValue(m_util.getParameterName(this, "server-machine-use-communication-relay-"), dbServer.getRelay());
	}
	
}
