/*
 * Validation step with no user answer for the secured-protocol flag: the parameter must hold a
 * boolean, and the value is then recorded for the changed-server-name handling. It is never
 * mandatory and is in scope only when the secured-protocol field's scope exists.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSecuredProtocolValidate extends CollectionEntryNoResponse {
	private ServerEntryUtil m_util;

	public EntryServerSecuredProtocolValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		if (!m_util.isScopeExists(this, "server-machine-secured-protocol-", forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {
		String parameter = m_util.getParameterName(this, "server-machine-secured-protocol-");
		// A failing validateBoolean call ends execute before the value is recorded.
		getParameters().validateBoolean(parameter, true);
		
		m_util.setDefaultForChangedServerName(this, "server-machine-secured-protocol-");
	}
	
}
