/*
 * Checks the service unique id at SYNTAX priority, without asking the user anything. It is in
 * scope when the helper reports the unique-id stem in scope. The value is limited in length and to
 * English letters, digits, '-' and '_', and is then recorded through
 * setDefaultForChangedServerName.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerUniqueIdValidate extends CollectionEntryNoResponse {
	
	private ServerEntryUtil m_util;

	// c'tor
	public EntryServerUniqueIdValidate(SetupProcess setupProcess, String prefix, String isRunningMasterParameter) throws PssInternalException
	{
		super(setupProcess);
		addScope("detected-proxy-id");
		m_util = new ServerEntryUtil(prefix,isRunningMasterParameter);
		m_util.handleScope(this);
	}

	// overridden functionallity
	@Override
	protected boolean isScopeExist(boolean isUninstall) throws PssInternalException {
		if (! m_util.isScopeExists(this, "server-machine-service-unique-id-", isUninstall)) return false;
		return super.isScopeExist(isUninstall);
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		return false;
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		// SYNTAX priority places this format check with the other syntax entries rather than at
		// NORMAL priority.
		return CollectionEntryPriority.SYNTAX;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		String parameterName = m_util.getParameterName(this, "server-machine-service-unique-id-");
		// Length is capped at 40. Characters are limited to English alphanumerics plus '-' and
		// '_', so "node_01-a" fits while "node 01" has a disallowed space.
		getParameters().validateLength(parameterName, true, 40);
		getParameters().validateEnglishAlphaNumeric(parameterName,"-_", true);
		// Recorded only after both checks pass.
		m_util.setDefaultForChangedServerName(this, "server-machine-service-unique-id-");
	}
}
