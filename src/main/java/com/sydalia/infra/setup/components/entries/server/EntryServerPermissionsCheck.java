/*
 * Checks that the logged-in user holds the ADMINISTRATE_INSTALL permission on the technology
 * resource with id "IN". For a server setup process the check always runs. For any other process
 * it is skipped when the proxy already has a listener under this server's name. The entry runs in
 * every setup mode, and its scope includes the login user id read by execute.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

public class EntryServerPermissionsCheck extends CollectionEntryVerifierNoResponse
{
	/**
	 * Helper used for the mandatory rule and the server name.
	 */
	private ServerEntryUtil m_util;

	// ------------------------------------------------------------------------
	// construction
	// ------------------------------------------------------------------------

	public EntryServerPermissionsCheck(SetupProcess process, String prefix, String existsParameter) throws PssInternalException
	{
		// The verifier base gets null as its second argument.
		super(process, null);
		addScope("detected-proxy-id");
		// Scoped on the login user because execute reads that parameter.
		addScope("login-user-id");

		m_util = new ServerEntryUtil(prefix, existsParameter);
		m_util.handleScope(this);
	}

	// ------------------------------------------------------------------------
	// implementation
	// ------------------------------------------------------------------------

	@Override
	protected boolean isMandatory() throws PssInternalException
	{
		// Mandatory status comes from the helper.
		return m_util.isMandatory(this);
	}

	// ------------------------------------------------------------------------

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		// Returns true for every mode, so the permission check is not limited to install.
		return true;
	}

	// ------------------------------------------------------------------------

	@Override
	protected void execute() throws PssInternalException
	{
		// not a server setup process?
		if (!(getSetupProcess() instanceof SetupProcessServer))
			{
				// server already has a listener? skip permission check
				if (RegisteredProductInfrastructure.containsListener(getSetupProcess().getProxy(), m_util.getServerName(this), true))
					{
						// An existing listener under this server's name lets a non-server process
						// skip the permission check.
						return;
					}
			}

		// verify permission
		int userId = getParameters().getParameterValueAsInteger("login-user-id", true);
		User manager = Users.getInstance().loadUserById(userId);
		// The only outcome of the check is whatever verifyPermission does, because execute returns
		// nothing.
		manager.verifyPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeTechnology.getInstance().getResourceById("IN"));
	}
}
