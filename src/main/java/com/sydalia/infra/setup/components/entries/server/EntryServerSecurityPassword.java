/*
 * Collects an optional encrypted security password for a server. It has no default handling of its
 * own and is always enabled. Its scope is decided only by the superclass, without the util's
 * per-field check.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerSecurityPassword extends CollectionEntryDetectOneField {
	private ServerEntryUtil m_util;

	public EntryServerSecurityPassword(SetupProcess process, String prefix, String existsParameter) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}
	
	/**
	 * Unlike the sibling entries, there is no ServerEntryUtil scope check here, so only the
	 * superclass decides.
	 */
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
		return m_util.getRequiredField(this, "server-machine-security-encrypted-password-");
	}
	
	/**
	 * Always enabled, whatever the state of the other server entries.
	 */
	@Override
	protected boolean isEnabled() throws PssInternalException {
		return true;
	}
	
}
