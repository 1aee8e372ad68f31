/*
 * Validates the per-server SSL flag after collection, without asking the user anything. It is in
 * scope when the helper reports the "server-machine-ssl-" stem in scope. The flag is checked as a
 * boolean, and then its value is recorded through setDefaultForChangedServerName under that stem.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSslValidate extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;
	
	public EntryServerSslValidate(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		if (! m_util.isScopeExists(this, "server-machine-ssl-", isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected void execute() throws PssInternalException
	{
		String parameter = m_util.getParameterName(this, "server-machine-ssl-");
		// Runs the boolean check first, so a value that fails it is not recorded as a default.
		getParameters().validateBoolean(parameter, true);
		m_util.setDefaultForChangedServerName(this, "server-machine-ssl-");
	}
}
