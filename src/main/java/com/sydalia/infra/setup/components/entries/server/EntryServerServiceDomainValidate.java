/*
 * Validation step with no user answer for the service domain. It does no format check and only
 * records the value for the changed-server-name handling. It is in scope when the domain field's
 * scope exists and is never mandatory.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServiceDomainValidate extends CollectionEntryNoResponse {
	private ServerEntryUtil m_util;

	public EntryServerServiceDomainValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		if (!m_util.isScopeExists(this, "server-machine-service-authentication-domain-", forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Uses the same field prefix that EntryServerServiceDomain.handleDefaults loads from.
		m_util.setDefaultForChangedServerName(this, "server-machine-service-authentication-domain-");
	}
	
}
