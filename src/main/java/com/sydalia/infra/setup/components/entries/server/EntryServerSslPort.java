/*
 * Declares the per-server SSL port as a single detected field, editable and scoped like
 * EntryServerSsl. The default is loaded for a changed server name where possible. Otherwise it
 * falls back to the installed server's SSL port, or 443.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSslPort extends CollectionEntryDetectOneField {

	private ServerEntryUtil m_util;
	
	public EntryServerSslPort(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		if (! m_util.isScopeExists(this, null, isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		// Mandatory status is left to the helper instead of being fixed at false.
		return m_util.isMandatory(this);		
	}
	
	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-ssl-port-");
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		// When the helper loads a changed-name default, it wins, and no database default is set.
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-ssl-port-")) return;
		DbServer dbServer = m_util.getInstalledDbServer(this);
		// Starts at 443 and is replaced only by a nonzero installed port. A stored port of 0 keeps
		// 443, and a stored 8443 gives 8443.
		int port = 443;
		if (dbServer != null && dbServer.getSslPort() != 0)
			port = dbServer.getSslPort();
		String sslPortParameterName = m_util.getParameterName(this, "server-machine-ssl-port-");
		getDefaults().setDefaultValue(sslPortParameterName, port);
	}

}
