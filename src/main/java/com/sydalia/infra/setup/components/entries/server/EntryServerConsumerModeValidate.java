/*
 * Validates the per-server consumer-mode flag once it is in scope. The flag must hold a boolean
 * value. The parameter name is then passed to setDefaultForChangedServerName, which pairs by name
 * with the detector's loadDefaultForChangedServerName. The entry is never mandatory and gives no
 * response.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerConsumerModeValidate extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	public EntryServerConsumerModeValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
	{
		super(process);
		addScope("detected-proxy-id");
		
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
		
	}
	
	


	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		if (!m_util.isScopeExists(this, "server-machine-consumer-mode-", forceMandatory))
			return false;
		
		return super.isScopeExist(forceMandatory);
	}

	

	
	public boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	





	@Override
	protected void execute() throws PssInternalException
	{
		String parameter = m_util.getParameterName(this, "server-machine-consumer-mode-");
		// Validation comes before the default is recorded, so an invalid value throws first and
		// nothing is stored.
		getParameters().validateBoolean(parameter, true);
		
		m_util.setDefaultForChangedServerName(this, "server-machine-consumer-mode-");
	}


}
