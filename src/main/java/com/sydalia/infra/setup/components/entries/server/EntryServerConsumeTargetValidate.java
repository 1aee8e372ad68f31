/*
 * Checks the per-server consume target once that parameter is in scope. A target equal to the
 * server's own name is accepted without a lookup, and so is an empty or missing target. Any other
 * name is looked up on the process's proxy through DbServer.loadByProxyAndName. The result of that
 * lookup is discarded, so the call serves purely as a check.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class EntryServerConsumeTargetValidate extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	public EntryServerConsumeTargetValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
	{
		super(process);
		addScope("detected-proxy-id");
		addScope("server-machine-use-communication-relay-");
		
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
		
	}
	
	


	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		if (!m_util.isScopeExists(this, "server-machine-consume-target-", forceMandatory))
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
		String consumeTarget = getParameters().getParameterValue(m_util.getParameterName(this, "server-machine-consume-target-"), false);
		String installedServerName = m_util.getServerName(this);
		// Calling equals on the installed name keeps a null target from throwing here. The
		// emptiness test below then catches a null target.
		if (installedServerName.equals(consumeTarget))
			return;
		
		if (new EnhancedString(consumeTarget).isEmptyOrNull())
			return;
			
		DbServer.loadByProxyAndName(getSetupProcess().getProxy(), consumeTarget, false, true);
		return;
		
	}


}
