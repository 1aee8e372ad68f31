/*
 * Checks the syntax of the server alias at the SYNTAX priority. First the parameter must pass the
 * English alphanumeric check with '.', '_' and '-' passed as extra characters. Then any run of two
 * dots is rejected with error 17552.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerNameVerifySyntax extends CollectionEntryNoResponse
{
	/**
	 * Helper giving the server parameter, its alias value and the mandatory rule.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerNameVerifySyntax(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		// Unlike the other server entries, this one adds no detected-proxy-id scope.
		super(process);

		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		// Runs at the syntax priority rather than the default one.
		return CollectionEntryPriority.SYNTAX;
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Mandatory status comes from the helper.
		return m_util.isMandatory(this);
	}

	// ------------------------------------------------------------------------

	@Override
	protected void execute() throws PssInternalException
	{
		// verify syntax (allow '.' segments, but no empty ones)
		getParameters().validateEnglishAlphaNumeric(m_util.getServerParameter(this), "._-", true);
		String serverAlias = m_util.getServerName(this);
		// 'db.main' passes, while 'db..main' contains '..' and throws with the alias as the 'name'
		// parameter.
		if (serverAlias.indexOf("..") != -1)
			{
				InfraException e = new InfraException(null, "invalid server name");
				e.setErrorNumber(17552);
				e.setParameter("name", serverAlias);
				throw e;
			}
	}
}
