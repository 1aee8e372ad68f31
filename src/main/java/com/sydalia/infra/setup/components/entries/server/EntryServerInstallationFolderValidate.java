/*
 * Adds a no-response step that follows the installation folder field, scoped on that field's
 * per-server parameter. Its only work is to have the helper record the folder under the
 * changed-server-name default. The key prefix it uses is the one the folder entry passes to
 * loadDefaultForChangedServerName.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerInstallationFolderValidate extends CollectionEntryNoResponse
{
	/**
	 * Helper supplying the per-server keys and the changed-name default handling.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerInstallationFolderValidate(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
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
		// The step applies only when the installation folder parameter for this server is in
		// scope.
		if (!m_util.isScopeExists(this, "server-machine-installation-folder-", forceMandatory))
			{
				return false;
			}

		return super.isScopeExist(forceMandatory);
	}

	// ------------------------------------------------------------------------

	@Override
	public boolean isMandatory() throws PssInternalException
	{
		// Never mandatory, so a missing folder does not make this step required.
		return false;
	}

	// ------------------------------------------------------------------------

	@Override
	protected void execute() throws PssInternalException
	{
		// default for changed server name?
		m_util.setDefaultForChangedServerName(this, "server-machine-installation-folder-");
	}
}
