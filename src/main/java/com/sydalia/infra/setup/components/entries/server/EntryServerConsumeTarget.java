/*
 * Detects the per-server consume-target field, which may be edited after detection. Scope applies
 * the util's per-server check with no extra parameter, then the base detector's check. Whether the
 * field is mandatory is left to the util, and the required field is the util's resolution of the
 * consume-target name.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerConsumeTarget extends CollectionEntryDetectOneField
{
	private ServerEntryUtil m_util;

	public EntryServerConsumeTarget(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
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
		return m_util.getRequiredField(this, "server-machine-consume-target-"); 
	}
	
	
}
