package com.sydalia.infra.roles.core.predefined;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * The roles every installation starts with. Each is added only when no role of its name exists.
 */
public class PredefinedRoles
{
	private static LinkedList<PredefinedRole> getAll()
	{
		LinkedList<PredefinedRole> roles = new LinkedList<PredefinedRole>();
		roles.add(new PredefinedRolePreciseManager());
		roles.add(new PredefinedRolePreciseMonitor());
		roles.add(new PredefinedRolePreciseViewer());
		roles.add(new PredefinedRoleDb2Manager());
		roles.add(new PredefinedRoleDotNetManager());
		roles.add(new PredefinedRoleJ2eeManager());
		roles.add(new PredefinedRoleMqManager());
		roles.add(new PredefinedRoleOracleApplicationsManager());
		roles.add(new PredefinedRoleOracleManager());
		roles.add(new PredefinedRoleOsManager());
		roles.add(new PredefinedRoleOtherManager());
		roles.add(new PredefinedRoleSapManager());
		roles.add(new PredefinedRoleSiebelManager());
		roles.add(new PredefinedRoleSqlServerManager());
		roles.add(new PredefinedRoleStorageManager());
		roles.add(new PredefinedRoleSybaseManager());
		roles.add(new PredefinedRoleSybaseReplicationServerManager());
		roles.add(new PredefinedRoleTuxedoManager());
		roles.add(new PredefinedRoleWebManager());
		return roles;
	}

	/**
	 * Adds the predefined roles that are missing.
	 */
	public static void invoke() throws PssInternalException
	{
		for (PredefinedRole role : getAll())
		{
			role.add();
		}
	}
}
