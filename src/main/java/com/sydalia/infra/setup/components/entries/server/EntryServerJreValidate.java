/*
 * Adds a no-response step after the JRE field, scoped on its per-server parameter. The step first
 * checks that the stored value is a boolean and then records it for the changed-server-name
 * default. Because validation comes first, an invalid value throws before anything is recorded.
 * The step is never mandatory.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerJreValidate extends CollectionEntryNoResponse
{
	/**
	 * Helper used for the per-server key and the changed-name default.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerJreValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		addScope("detected-proxy-id");

		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// The step runs only when this server's use-jre parameter is in scope.
		if (!m_util.isScopeExists(this, "server-machine-use-jre-", forceMandatory))
			{
				return false;
			}

		return super.isScopeExist(forceMandatory);
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Always optional, so the step does not become required on its own.
		return false;
	}

	// ------------------------------------------------------------------------

	@Override
	protected void execute() throws PssInternalException
	{
		// validate boolean
		String parameter = m_util.getParameterName(this, "server-machine-use-jre-");
		// Throws for a non-boolean value before setDefaultForChangedServerName can record it.
		getParameters().validateBoolean(parameter, true);

		// default for changed server name?
		m_util.setDefaultForChangedServerName(this, "server-machine-use-jre-");
	}
}
