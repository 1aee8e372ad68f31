/*
 * Validation step with no user answer for the service authentication mode. The parameter must be
 * one of ServiceAuthenticationMode's valid codes, and the value is then recorded for the
 * changed-server-name handling. It is in scope only when the mode field's scope exists and is
 * never mandatory.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServiceModeValidate extends CollectionEntryNoResponse {
	private ServerEntryUtil m_util;

	public EntryServerServiceModeValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		if (!m_util.isScopeExists(this, "server-machine-service-authentication-mode-", forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {
		String parameter = m_util.getParameterName(this, "server-machine-service-authentication-mode-");
		// A value outside the valid codes makes validateCollection throw, so the value is not
		// recorded by the next line.
		getParameters().validateCollection(parameter, true, ServiceAuthenticationMode.getValidCodes(), true);
		m_util.setDefaultForChangedServerName(this, "server-machine-service-authentication-mode-");
	}
	
}
