/*
 * Defines the optional per-server install user field. It is scoped behind the port parameter and
 * disabled while the force-advanced entry blocks fields. Its structure matches the password entry;
 * only the key prefix differs.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerInstallUser extends CollectionEntryDetectOneField
{
	/**
	 * Helper for per-server keys and scope checks, built from the constructor's prefix and exists
	 * parameter.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerInstallUser(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		// Added before the helper runs its scope handling on this entry.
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
		// A missing port scope ends the check early, so the base class result only matters when
		// the port is in scope.
		if (!m_util.isScopeExists(this, "server-machine-port-", forceMandatory))
			{
				return false;
			}

		return super.isScopeExist(forceMandatory);
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Never mandatory, whatever the helper's mandatory rule would say.
		return false;
	}

	// ------------------------------------------------------------------------

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// The helper turns the install-user prefix into this server's parameter key.
		return m_util.getRequiredField(this, "server-machine-install-user-");
	}

	// ------------------------------------------------------------------------

	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		EntryServerForceAdvanced forceAdvanced = EntryServerForceAdvanced.getEntry(this, m_util);
		// Blocked fields win over the base class's enabled state.
		if (forceAdvanced.isBlockFields())
			{
				return false;
			}

		return super.isEnabled();
	}
}
