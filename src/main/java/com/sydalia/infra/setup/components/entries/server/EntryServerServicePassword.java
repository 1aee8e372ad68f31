/*
 * Declares an optional per-server service password as a single detected field. The constructor
 * adds the "detected-proxy-id" scope, then builds a ServerEntryUtil from the prefix and
 * master-parameter name and lets it adjust the scopes. The field name comes from that helper and
 * the "server-machine-service-authentication-encrypted-password-" stem, so each server gets its
 * own password parameter.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServicePassword extends CollectionEntryDetectOneField
{
	/**
	 * Shared helper that resolves per-server parameter names and scopes. It is built once in the
	 * constructor and used by each override below.
	 */
	private ServerEntryUtil m_util;
	
	// c'tor
	public EntryServerServicePassword(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, isRunningMasterParameter);
		m_util.handleScope(this);
	}

	// overridden functionallity
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		// Returns a fixed false, so the helper's own isMandatory check is not consulted here.
		return false;
	}
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-service-authentication-encrypted-password-");
	}
}
