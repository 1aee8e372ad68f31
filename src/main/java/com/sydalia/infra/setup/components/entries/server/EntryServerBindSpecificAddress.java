/*
 * Detects the per-server bind-listener-address flag, which may be edited after detection. Scope
 * needs only the util's per-server check, with no extra parameter, before the base detector's
 * check. Defaults come from the util's changed-server-name handling when it reports that it loaded
 * one. Otherwise the flag defaults to the installed server record's bind setting, or to false when
 * no record exists.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerBindSpecificAddress extends CollectionEntryDetectOneField
{
	private ServerEntryUtil m_util;

	public EntryServerBindSpecificAddress(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
	{
		super(process);
		addScope("detected-proxy-id");
		
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
		
	}


	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		if (!m_util.isScopeExists(this, null, forceMandatory))
			return false;
		
		return super.isScopeExist(forceMandatory);
	}


	public boolean isMandatory() throws PssInternalException
	{
		return m_util.isMandatory(this);
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException	
	{
		return true;
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return m_util.getRequiredField(this, "server-machine-bind-listener-address-"); 
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// A true result means the util already set the default, so the installed-record lookup
		// below is skipped.
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-bind-listener-address-"))
			return;
		
		DbServer dbServer = m_util.getInstalledDbServer(this);
		boolean bind = false;
		if (dbServer != null)
			bind = dbServer.getBind();
		getDefaults().setDefaultValue(m_util.getParameterName(this, "server-machine-bind-listener-address-"), bind);
	}
	
	
}
