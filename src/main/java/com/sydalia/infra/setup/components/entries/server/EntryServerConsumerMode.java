/*
 * Detects the per-server consumer-mode flag, which may be edited after detection. Scope needs the
 * util's per-server check, then the base detector's check. Defaults come from the util's
 * changed-server-name handling when that reports success. Otherwise the flag defaults to the
 * installed server record's consumer setting, or to false when no record is found.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerConsumerMode extends CollectionEntryDetectOneField
{
	private ServerEntryUtil m_util;

	public EntryServerConsumerMode(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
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
		return m_util.getRequiredField(this, "server-machine-consumer-mode-"); 
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException
	{
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-consumer-mode-"))
			return;
		
		// getInstalledDbServer may return null, so consumer starts as false and only an existing
		// record can make it true.
		DbServer dbServer = m_util.getInstalledDbServer(this);
		boolean consumer = false;
		if (dbServer != null)
			consumer = dbServer.getConsumer();
		getDefaults().setDefaultValue(m_util.getParameterName(this, "server-machine-consumer-mode-"), consumer);
	}
	
	
}
