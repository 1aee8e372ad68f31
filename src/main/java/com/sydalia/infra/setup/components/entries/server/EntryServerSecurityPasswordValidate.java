package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Validation step with no user answer that allows a security password only alongside the secured
 * protocol. It runs when the password field's scope exists and is never mandatory.
 */
public class EntryServerSecurityPasswordValidate extends CollectionEntryNoResponse {
	private ServerEntryUtil m_util;

	public EntryServerSecurityPasswordValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		if (!m_util.isScopeExists(this, "server-machine-security-encrypted-password-", forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {
		// forceMandatory is true here. If the secured-protocol scope is missing, setup stops with
		// an InfraException that has no cause.
		if (!m_util.isScopeExists(this, "server-machine-secured-protocol-", true)) throw new InfraException(null, "Security password may be filled only if secured protocol is set");
	}
	
}
