/*
 * Declares the per-server SSL on/off setting as a single detected field. Scope and mandatory
 * status come from the helper, and the user may edit the value. The default is loaded for a
 * changed server name where possible. Otherwise it is copied from the installed server's record,
 * or false when none is found.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSsl extends CollectionEntryDetectOneField
{
	private ServerEntryUtil m_util;

	public EntryServerSsl(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		// A null stem asks the helper for its scope check without naming a particular field.
		if (! m_util.isScopeExists(this, null, isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return m_util.isMandatory(this);				
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		// Lets the user change the value during editing.
		return true;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-ssl-");
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// Stops here when the helper has loaded a default for a changed server name, so the
		// database lookup below is skipped.
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-ssl-")) return;
		DbServer dbServer = m_util.getInstalledDbServer(this);
		boolean ssl = false;
		// When no installed server is found, the default stays false.
		if (dbServer != null)
			ssl = dbServer.getSsl();
		// Uses getParameterName rather than getRequiredField to pick the key that receives the
		// default.
		getDefaults().setDefaultValue(m_util.getParameterName(this, "server-machine-ssl-"), ssl);
	}
}
