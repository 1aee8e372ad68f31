/*
 * Declares an optional per-server service unique id as a single detected field. The field name and
 * default come from the helper with the "server-machine-service-unique-id-" stem. When nothing is
 * loaded for a changed server name, no other default is set.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerUniqueId extends CollectionEntryDetectOneField
{
	private ServerEntryUtil m_util;

	public EntryServerUniqueId(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);

	}
	// overridden functionallity
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		// Uses only the base scope check. The helper's stem check is applied only by the matching
		// validate entry.
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return m_util.getRequiredField(this, "server-machine-service-unique-id-");
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		// The boolean result is ignored; when nothing is loaded, the field has no default.
		m_util.loadDefaultForChangedServerName(this, "server-machine-service-unique-id-");
	}

}
