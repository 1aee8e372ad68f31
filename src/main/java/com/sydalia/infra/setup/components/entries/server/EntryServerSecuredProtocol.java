/*
 * Collects whether a server uses the secured protocol, with a default of false unless a value is
 * loaded for a changed server name. EntryServerPing.handleDefaults reads this parameter to decide
 * whether to check and restart the remote crypt. EntryServerSecurityPasswordValidate checks this
 * field's scope before it accepts a password.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSecuredProtocol extends CollectionEntryDetectOneField {
	private ServerEntryUtil m_util;

	public EntryServerSecuredProtocol(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		if (!m_util.isScopeExists(this, null, forceMandatory)) return false;
		return super.isScopeExist(forceMandatory);
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		return m_util.isMandatory(this);
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-secured-protocol-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// A loaded default for the changed server name takes precedence, and false is applied only
		// when nothing was loaded.
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-secured-protocol-")) return;
		getDefaults().setDefaultValue(m_util.getParameterName(this, "server-machine-secured-protocol-"), false);
	}
	
}
