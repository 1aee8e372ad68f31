/*
 * Detects the yes/no field "recovered-instance-id-enabled", which is asked only during an install
 * when a previously deleted instance could be reused. isEnabled runs the cheap parameter checks
 * first and the database lookups last. In order they are: install mode, not a cluster, the user's
 * permission, no unmonitored instance with the same identity, and at least one deleted instance
 * for the proxy and technology. The static hasPermissions is shared with the recovered-id entries.
 * They call it in soft mode to hide themselves, or in mandatory mode as a security gate.
 */
package com.sydalia.infra.setup.components.entries.tier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

public class EntryTierRecoveredInstanceEnabled extends CollectionEntryDetectOneField
{
	public EntryTierRecoveredInstanceEnabled(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("detected-proxy-id"); // to reset if proxy changed
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "recovered-instance-id-enabled";
	}
	
	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		if (!super.isEnabled()) return false;
		
		if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL)) return false;
		
		// not for clusters
		if (getParameters().getParameterValueAsBooleanWithDefault("is-cluster", false)) return false;
		
		// check permissions
		if (!hasPermissions(getParameters(), false)) return false;
		
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		
		// check if exists the unmonitored instance
		DbInstance unmonitored = EntryTierRecoveredInstanceId.getRecoveredUnmonitored(process);
		// When an unmonitored instance with the same server, technology and name exists, the
		// recovered-id table offers only that instance, so there is no choice to ask about.
		if (unmonitored != null) return false;
		
		I3DbQuery query = DbInstances.getDeletedInstances(process.getProxy(), process.getInstanceTechnology());
		// skipToNextRow is false on an empty result, so with no deleted instance for this proxy
		// and technology the question stays hidden.
		if (!query.skipToNextRow()) return false;

		return true;
	}
	
	@Override
	protected boolean isMandatory() throws PssInternalException
	{
		return false;
	}

	/**
	 * Checks the logged-in user, read from the required "login-user-id", for ADMINISTRATE_EXECUTE
	 * on the technology resource "IN". With mandatory false it returns the plain check. With
	 * mandatory true it calls verifyPermission and returns true whatever that call reports, so
	 * callers in that mode use only the call itself.
	 */
	public static boolean hasPermissions(Parameters parameters, boolean mandatory) throws PssInternalException 
	{
		int userId = parameters.getParameterValueAsInteger("login-user-id", true);
		User user = Users.getInstance().loadUserById(userId);
		Permission permission = UserPermissionsManager.ADMINISTRATE_EXECUTE;
		Resource<?> resource = ResourceTypeTechnology.getInstance().getResourceById("IN");
		if (mandatory)
		{
			user.verifyPermission(permission, resource);
			return true;
		}
		
		return user.hasPermission(permission, resource);
	}



}
