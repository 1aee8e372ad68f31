/*
 * Handles a per-server automatic-Windows flag, without asking the user anything. It is in scope
 * when the helper reports the "server-machine-windows-automatic-" stem in scope. When the resolved
 * flag parameter is true, it calls setParameterAndForceDefaults with that stem and true. When the
 * flag is false, it does nothing.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerVerifyConnectionWindowsAutomatic extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;
	
	// c'tor
	public EntryServerVerifyConnectionWindowsAutomatic(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{		
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, isRunningMasterParameter);
		m_util.handleScope(this);
	}
	
	// overridden functionallity
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException
	{
		if (! m_util.isScopeExists(this, "server-machine-windows-automatic-", isUninstall))
				return false;
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException
	{
		return false;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// A false flag stops here, and no defaults are forced.
		if (! getParameters().getParameterValueAsBoolean(m_util.getParameterName(this, "server-machine-windows-automatic-"), true))
				return;
		// Passes the raw stem rather than the name resolved by the helper, as the flag read above
		// uses.
		setParameterAndForceDefaults("server-machine-windows-automatic-", true); 
	}
}
