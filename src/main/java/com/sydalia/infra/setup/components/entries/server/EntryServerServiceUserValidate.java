/*
 * Checks the service user after it has been collected, without asking the user anything. It is in
 * scope only when the helper reports the user stem in scope. Its execute step stores the current
 * value through setDefaultForChangedServerName under the same stem that EntryServerServiceUser
 * loads from.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServiceUserValidate extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;
	
	// c'tor
	public EntryServerServiceUserValidate(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, isRunningMasterParameter);
		m_util.handleScope(this);
	}

	// overridden functionallity
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		// The helper check runs first, and the base scope check runs only when it passes.
		if (! m_util.isScopeExists(this, "server-machine-service-authentication-user-", isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// No value check happens here; the step only records the default for the user stem.
		m_util.setDefaultForChangedServerName(this, "server-machine-service-authentication-user-");
	}
}
