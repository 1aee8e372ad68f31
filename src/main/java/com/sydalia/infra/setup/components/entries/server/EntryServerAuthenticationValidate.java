/*
 * When the per-server authentication mode parameter equals "user", checks that the matching user,
 * encrypted password and domain parameters are not empty; any other mode, or no mode, skips the
 * checks. The entry gives no response of its own. It is scoped to the detected proxy id plus
 * whatever ServerEntryUtil.handleScope adds. Every parameter name is resolved through the util, so
 * one class serves any server prefix.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerAuthenticationValidate extends CollectionEntryNoResponse
{
	private ServerEntryUtil m_util;

	public EntryServerAuthenticationValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException 
	{
		super(process);
		addScope("detected-proxy-id");
		
		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
		
	}
	
	


	@Override
	protected void execute() throws PssInternalException
	{
		String parameter = m_util.getParameterName(this, "server-machine-service-authentication-mode-");
		String mode = getParameters().getParameterValue(parameter, false);
		// The null test must come first, because calling equals on a null mode would throw. The
		// comparison is case-sensitive, so "User" also skips validation.
		if (mode == null || !mode.equals("user"))
			return;
		
		validateNotEmpty("server-machine-service-authentication-user-");
		validateNotEmpty("server-machine-service-authentication-encrypted-password-");
		validateNotEmpty("server-machine-service-authentication-domain-");
	}



	public boolean isMandatory() throws PssInternalException
	{
		return m_util.isMandatory(this);
	}

	




	private void validateNotEmpty(String parameterName) throws PssInternalException
	{
		String parameter = m_util.getParameterName(this, parameterName);
		getParameters().validateNotEmpty(parameter);
	}
	


}
