/*
 * Collects the optional authentication domain for a server's service. Its only default is whatever
 * is loaded for a changed server name. Scope is decided by the superclass alone, without the
 * util's per-field check.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServiceDomain extends CollectionEntryDetectOneField {
	private ServerEntryUtil m_util;

	public EntryServerServiceDomain(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-service-authentication-domain-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// The return value is ignored: when nothing is loaded there is no fallback, unlike the
		// service-mode entry.
		m_util.loadDefaultForChangedServerName(this, "server-machine-service-authentication-domain-");
	}
	
}
