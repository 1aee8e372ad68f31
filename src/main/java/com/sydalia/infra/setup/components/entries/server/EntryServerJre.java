/*
 * Defines the per-server flag for whether the server uses a JRE, with a default chosen in
 * handleDefaults. A value carried over from a changed server name comes first. Otherwise a new
 * server, meaning one with no installed record, defaults to true, and an upgrade takes the
 * installed server's current setting. Mandatory status is left to the helper.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerJre extends CollectionEntryDetectOneField
{
	/**
	 * Helper supplying this entry's per-server key, scope test and mandatory rule.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerJre(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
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
		// No dependent key prefix is named here, unlike the other server entries that pass one to
		// the helper.
		if (!m_util.isScopeExists(this, null, forceMandatory))
			{
				return false;
			}

		return super.isScopeExist(forceMandatory);
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Mandatory status is decided by the helper, not fixed as in the install-user or password
		// entries.
		return m_util.isMandatory(this);
	}

	// ------------------------------------------------------------------------

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		// Builds the per-server key from the use-jre prefix.
		return m_util.getRequiredField(this, "server-machine-use-jre-");
	}

	// ------------------------------------------------------------------------

	@Override
	protected void handleDefaults() throws PssInternalException
	{
		// default for changed server name?
		if (m_util.loadDefaultForChangedServerName(this, "server-machine-use-jre-"))
			{
				// A carried-over value for a renamed server takes precedence over both defaults
				// below.
				return;
			}

		DbServer dbServer = m_util.getInstalledDbServer(this);
		String jreParameterName = m_util.getParameterName(this, "server-machine-use-jre-");

		// new server - use JRE by default
		if (dbServer == null)
			{
				// A null record is treated as a new server, which uses the JRE by default.
				getDefaults().setDefaultValue(jreParameterName, true);
			}

		// upgrade server - default is current server configuration
		else
			{
				// On upgrade, the default mirrors the JRE setting stored on the installed server
				// record.
				getDefaults().setDefaultValue(jreParameterName, dbServer.getJre());
			}
	}

	// ------------------------------------------------------------------------

	@Override
	protected boolean isAllowEditChange() throws PssInternalException
	{
		// Returns true so this field's value may change on edit; no other entry in this set
		// overrides this.
		return true;
	}
}
