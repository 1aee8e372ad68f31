/*
 * Verifies that the logged-in user may perform the setup. In install mode it requires install
 * rights on the instance technology, then execute rights when the environment or apptier is
 * missing, then install rights on an existing environment. In every other mode it requires install
 * rights on the existing instance. Failures surface as exceptions from verifyPermission or as
 * error 17656.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

public class EntryTierPermissionsCheck extends CollectionEntryVerifierNoResponse
{

	public EntryTierPermissionsCheck(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess, null);
		
		addScope("detected-proxy-id");
		addScope("login-user-id");
		addScope("environment-name");
		addScope("apptier-name");
	}
	
	/**
	 * Returning true unconditionally makes the check run whatever the mode, including null.
	 */
	protected boolean runInMode(SetupMode mode) throws PssInternalException
	{
		return true;
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		// Every permission check below is made against the user loaded from this id.
		int userId = getParameters().getParameterValueAsInteger("login-user-id", true);
		User user = Users.getInstance().loadUserById(userId);

		SetupProcessTier process = (SetupProcessTier) getSetupProcess();

		if (process.getMode() instanceof SetupModeInstall)
		{
			// check for install operation on a specific technology
			user.verifyPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeTechnology.getInstance().getResourceById(process.getInstanceTechnology()));

			// if the operation may create environment or apptier also verify that
			verifyPermittedInstallOnEnvironmentAndApptier(user);
		}
		else
		{
			// Outside install mode the check targets the instance the process already holds, so
			// getDbInstance must return non-null.
			int instanceId = process.getDbInstance().getId();
			user.verifyPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeInstance.getInstance().getResourceById(instanceId));
		}

	}

	private void verifyPermittedInstallOnEnvironmentAndApptier(User user) throws PssInternalException
	{
		String environmentName = getParameters().getParameterValue("environment-name", true);
		String apptierName = getParameters().getParameterValue("apptier-name", true);

		DbEnvironment dbEnvironment = DbEnvironment.loadByName(environmentName, false);

		// dbAppTier stays null when the environment does not exist, because an apptier is only
		// looked up within an environment.
		DbAppTier dbAppTier = null;

		if (dbEnvironment != null)
			dbAppTier = DbAppTier.loadByEnvironmentAndName(dbEnvironment, apptierName, false);

		// The add rights are checked first; the install permission on the environment follows only
		// when that environment already exists.
		if (!isPermittedEnvironmentAppTierAdd(user, dbEnvironment, dbAppTier))
		{
			InfraException e = new InfraException(null,"cannot add/remove env/apptier");
			e.setErrorNumber(17656);
			throw e;
		}

		if (dbEnvironment != null)
			user.verifyPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeEnvironment.getInstance().getResourceById(dbEnvironment.getId()));
	}

	private boolean isPermittedEnvironmentAppTierAdd(User user, DbEnvironment dbEnvironment, DbAppTier dbAppTier) throws PssInternalException
	{
		// With no environment, the user needs execute rights on the technology resource with id
		// "IN". With an existing environment but no apptier, the user needs execute rights on that
		// environment. When both exist the method returns true.
		if (dbEnvironment == null)
		{
			if (!user.hasPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE, ResourceTypeTechnology.getInstance().getResourceById("IN")))
				return false;
		}
		else
		{
			if (dbAppTier == null)
			{
				if (!user.hasPermission(UserPermissionsManager.ADMINISTRATE_EXECUTE, ResourceTypeEnvironment.getInstance().getResourceById(dbEnvironment.getId())))
					return false;
			}
		}

		return true;
	}

}
