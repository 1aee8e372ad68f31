/*
 * Verifies that the user named by the "login-user-id" parameter holds the ADMINISTRATE_INSTALL
 * permission on the technology resource type. The check does nothing while PmdbManager reports it
 * is not ready. The verification result is not read, so the entry fails only if verifyPermission
 * throws.
 */
package com.sydalia.infra.setup.components.entries.framework;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

public class EntryFrameworkPermissionsCheck extends CollectionEntryVerifierNoResponse {

	public EntryFrameworkPermissionsCheck(SetupProcess process) throws PssInternalException {
		super(process, null);
		// Declares the one parameter the check reads, so the entry is bound to the login user id.
		addScope("login-user-id");
	}

	@Override
	protected boolean runInMode(SetupMode mode) throws PssInternalException {
		// Returning true unconditionally makes this check apply in every setup mode.
		return true;
	}

	@Override
	protected void execute() throws PssInternalException {
		if (!PmdbManager.getInstance().isReady()) {
			return;
		}
		int user = getParameters().getParameterValueAsInteger("login-user-id", true);
		UserPermissionsManager verifier = new UserPermissionsManager(user);
		verifier.verifyPermission(ResourceTypeTechnology.getInstance(), "IN", new Permission[]{UserPermissionsManager.ADMINISTRATE_INSTALL});
	}
}
