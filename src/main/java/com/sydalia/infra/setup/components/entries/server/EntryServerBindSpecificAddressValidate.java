/*
 * Validates the per-server bind-listener-address flag once that parameter is in scope. The value
 * must be a boolean, and it cannot be true while the per-server communication-relay flag is also
 * true. Scope adds the relay parameter next to the detected proxy id. After the checks pass, the
 * parameter name goes to setDefaultForChangedServerName, which pairs by name with the
 * loadDefaultForChangedServerName call in EntryServerBindSpecificAddress.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerBindSpecificAddressValidate extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	public EntryServerBindSpecificAddressValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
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
		if (!m_util.isScopeExists(this,"server-machine-bind-listener-address-" , forceMandatory))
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
		String parameter = m_util.getParameterName(this, "server-machine-bind-listener-address-");
		getParameters().validateBoolean(parameter, true);
		
		boolean isRelay = getParameters().getParameterValueAsBooleanWithDefault(m_util.getParameterName(this, "server-machine-use-communication-relay-"), false);
		// These reads use the per-server names, like the name validated above.
		boolean isBind = getParameters().getParameterValueAsBooleanWithDefault(parameter, false);
		// Both flags default to false when absent, so the conflict is raised only when each one is
		// true. The exception carries the server alias as its "server" parameter.
		if (isRelay && isBind)
		{
			String serverAlias = m_util.getServerName(this);
			InfraException e = new InfraException(null, "You cannot configure the server to bind a specific address in case the server configured as relay server.");
			e.setErrorNumber(11377);
			e.setParameter("server", serverAlias);
			throw e;
		}
		
		m_util.setDefaultForChangedServerName(this, "server-machine-bind-listener-address-");
	}
}
