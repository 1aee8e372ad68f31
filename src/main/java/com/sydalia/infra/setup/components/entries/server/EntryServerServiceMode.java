/*
 * Collects the authentication mode for a server's service. Its default is a value loaded for a
 * changed server name, or otherwise the LOCAL_SYSTEM mode. Scope is decided by the superclass
 * alone, and the entry is never mandatory.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerServiceMode extends CollectionEntryDetectOneField {
	private ServerEntryUtil m_util;

	public EntryServerServiceMode(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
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
		return m_util.getRequiredField(this, "server-machine-service-authentication-mode-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-service-authentication-mode-")) return;
		// The parameter name comes from this entry's own getRequiredField, and the default is
		// stored as the enum's string form.
		getDefaults().setDefaultValue(getRequiredField(), ServiceAuthenticationMode.LOCAL_SYSTEM.toString());
	}	
}
