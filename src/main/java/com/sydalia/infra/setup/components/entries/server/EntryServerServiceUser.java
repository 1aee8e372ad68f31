/*
 * Declares an optional per-server service user name as a single detected field. It uses the same
 * scope setup as the other server entries: the "detected-proxy-id" scope plus whatever the
 * ServerEntryUtil helper adds. Both the field name and the default come from the helper with the
 * "server-machine-service-authentication-user-" stem. That stem is also the one the matching
 * validate entry checks for scope.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServiceUser extends CollectionEntryDetectOneField
{
	private ServerEntryUtil m_util;
	
	// c'tor
	public EntryServerServiceUser(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, isRunningMasterParameter);
		m_util.handleScope(this);
	}

	// overridden functionallity
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		// The stem here must match the one in handleDefaults, so that the loaded default lands on
		// the field being asked for.
		return m_util.getRequiredField(this, "server-machine-service-authentication-user-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// The boolean result is ignored. If the helper finds nothing to load for a changed server
		// name, no other default is set.
		m_util.loadDefaultForChangedServerName(this, "server-machine-service-authentication-user-");
	}
}
