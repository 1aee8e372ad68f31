/*
 * Defines the optional per-server install password field as a single detected value, keyed through
 * a ServerEntryUtil built from the prefix and exists parameter. Scope needs the per-server port
 * parameter first and then the base class. Whenever the force-advanced entry blocks fields, the
 * field is disabled.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerInstallPassword extends CollectionEntryDetectOneField
{
	/**
	 * Shared helper that builds this entry's per-server keys and scope checks; created once in the
	 * constructor.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerInstallPassword(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		super(process);
		// The proxy scope is added before the helper is created, and the helper then applies its
		// own scope handling to this entry.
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
		// If the port parameter is out of scope, this entry is out of scope too, and the base
		// class is never asked.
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
		// Always optional here, unlike the entries that defer to the helper's isMandatory.
		return false;
	}

	// ------------------------------------------------------------------------

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// The key is built by the helper from the encrypted-password prefix for this entry's
		// server.
		return m_util.getRequiredField(this, "server-machine-install-encrypted-password-");
	}

	// ------------------------------------------------------------------------

	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		EntryServerForceAdvanced forceAdvanced = EntryServerForceAdvanced.getEntry(this, m_util);
		// Blocked fields disable the entry regardless of what the base class would decide.
		if (forceAdvanced.isBlockFields())
			{
				return false;
			}

		return super.isEnabled();
	}
}
