/*
 * Maps one role from a proxy database onto the main database. attach runs attachWorker, which
 * reuses the same-named main role only when its scope, its permission type and operation pairs,
 * and its user names all match the proxy role. Otherwise it uses or creates a role named after the
 * proxy role plus the proxy alias. In every case each proxy permission is copied onto the chosen
 * role, with proxy ids translated to main ids through the shared ProxyDbInformationSave.
 * getMainRole returns the chosen role and is only set once attach has completed.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.db.DatabaseObjectKeyInteger;
import com.sydalia.infra.db.DbPermissionOperation;
import com.sydalia.infra.db.DbPermissionType;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.infra.db.DbUsersRoles;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;

import java.util.LinkedList;
import java.util.Map;

public class AttachRole
{
	private DbProxy m_dbProxy;
	private DbRole m_proxyRole;
	/**
	 * Proxy-side user-role links; their user ids are resolved through m_proxyUsers to reach user
	 * names.
	 */
	private LinkedList<DbUserRole> m_proxyRoleUsers;
	private Map<Integer, DbUser> m_proxyUsers;
	private LinkedList<DbRolePermission> m_proxyRolePermissions;
	/**
	 * Null until attachWorker finishes; stays null if attach throws.
	 */
	private DbRole m_mainRole;
	/**
	 * Translates proxy record ids into main record ids for permission types and operations.
	 */
	private ProxyDbInformationSave m_save;

	public AttachRole(DbRole proxyRole, LinkedList<DbRolePermission> proxyRolePermissions,
			LinkedList<DbUserRole> proxyRoleUsers, Map<Integer, DbUser> proxyUsers, DbProxy dbProxy,
			ProxyDbInformationSave save)
	{
		m_dbProxy = dbProxy;
		m_proxyRole = proxyRole;
		m_proxyRolePermissions = proxyRolePermissions;
		m_proxyRoleUsers = proxyRoleUsers;
		m_proxyUsers = proxyUsers;
		m_mainRole = null;
		m_save = save;
	}

	public void attach() throws PssInternalException
	{
		try
		{
			attachWorker();
		} catch (Exception e)
		{
			// Any failure, checked or unchecked, is rethrown as one InfraException that names the
			// proxy role.
			throw new InfraException(e, "attach of role " + m_proxyRole.getName() + " failed");
		}
	}

	private void attachWorker() throws PssInternalException
	{
		DbRole mainRole = DbRole.loadByName(m_proxyRole.getName(), false);
		if (mainRole == null)
		{
			mainRole = new DbRole(m_proxyRole.getName(), m_proxyRole.getScope());
			mainRole.add();
			addProxyPermissionsToMain(mainRole);
		} else if (!isPermissionsIncluded(mainRole) || !checkUsersInclusion(mainRole))
		{
			// The same-named main role differs from the proxy role, so a separate role is used:
			// proxy role "ops" from alias "east" becomes "ops_east". An existing role with that
			// name is reused without comparing it.
			String roleNameUpdated = m_proxyRole.getName() + "_" + m_dbProxy.getAlias();
			mainRole = DbRole.loadByName(roleNameUpdated, false);
			if (mainRole == null)
			{
				mainRole = new DbRole(roleNameUpdated, m_proxyRole.getScope());
				mainRole.add();
			}
			addProxyPermissionsToMain(mainRole);
		} else
		{
			// The roles already match on type and operation, but contexts are not part of that
			// comparison, so copying can still add entries.
			addProxyPermissionsToMain(mainRole);
		}
		m_mainRole = mainRole;
	}

	/**
	 * Builds one main permission per proxy permission, keeping the proxy context string and
	 * translating type and operation to main records. addIfNotExist is used because the target
	 * role may already exist and hold them.
	 */
	private void addProxyPermissionsToMain(DbRole mainRole) throws PssInternalException
	{
		for (DbRolePermission proxyRolePermission : m_proxyRolePermissions)
		{
			DbPermissionType mainPermissionType = getMainPermissionType(proxyRolePermission);
			DbPermissionOperation mainPermissionOperation = getMainOperation(proxyRolePermission);
			String proxyContext = proxyRolePermission.getContextString();
			DbRolePermission mainRolePermission = new DbRolePermission(mainRole, mainPermissionType,
					mainPermissionOperation, proxyContext, true);
			mainRolePermission.addIfNotExist();
		}

	}

	private DbPermissionOperation getMainOperation(DbRolePermission proxyRolePermission) throws PssInternalException
	{
		return DbPermissionOperation.loadById(getMainId(proxyRolePermission.getPermissionOperation()).intValue(), true);
	}

	private DbPermissionType getMainPermissionType(DbRolePermission proxyRolePermission) throws PssInternalException
	{
		return DbPermissionType.loadById(getMainId(proxyRolePermission.getPermissionType()), true);
	}

	/**
	 * Two-way inclusion. Scope must be equal, every main permission must appear in the proxy list,
	 * and every proxy permission must appear in the main list, compared by type and operation
	 * value only. Multiplicity is ignored, so main {read, read} matches proxy {read}.
	 */
	private boolean isPermissionsIncluded(DbRole mainRole) throws PssInternalException
	{
		if (!mainRole.getScope().equals(m_proxyRole.getScope()))
		{
			return false;
		}
		DbRolesPermissions mainRolePermissions = DbRolesPermissions.loadByRoleId(mainRole.getId());
		if (!isPermissionsIncluded(mainRolePermissions, m_proxyRolePermissions, false))
		{
			return false;
		}

		return isPermissionsIncluded(m_proxyRolePermissions, mainRolePermissions, true);
	}

	/**
	 * Returns true when each entry of rolePermissions has an entry in otherRolePermissions with
	 * the same type and operation value; an empty first list gives true. firstListIsProxy tells
	 * which list needs its ids translated to main ids, and the other list gets the opposite
	 * setting.
	 */
	private boolean isPermissionsIncluded(LinkedList<DbRolePermission> rolePermissions,
			LinkedList<DbRolePermission> otherRolePermissions, boolean firstListIsProxy) throws PssInternalException
	{

		boolean permissionInclusion = true;
		for (DbRolePermission rolePermission : rolePermissions)
		{
			// Stops at the first entry that found no match, keeping false as the result.
			if (!permissionInclusion)
			{
				break;
			}

			String permissionType = getPermissionType(rolePermission, firstListIsProxy);
			String permissionOperation = getPermissionOperation(rolePermission, firstListIsProxy);

			permissionInclusion = false;

			for (DbRolePermission otherRolePermission : otherRolePermissions)
			{
				String otherPermissionType = getPermissionType(otherRolePermission, !firstListIsProxy);
				String otherPermissionOperation = getPermissionOperation(otherRolePermission, !firstListIsProxy);

				if (permissionType.equals(otherPermissionType) && permissionOperation.equals(otherPermissionOperation))
				{
					permissionInclusion = true;
					break;
				}
			}
		}
		return permissionInclusion;
	}

	/**
	 * Proxy ids are first mapped to main ids, so both sides are looked up in PermissionTypes by
	 * main database id and compared by value.
	 */
	private String getPermissionType(DbRolePermission rolePermission, boolean isFromProxy) throws PssInternalException
	{
		Integer typeId;
		if (isFromProxy)
		{
			typeId = getMainId(rolePermission.getPermissionType());
		} else
		{
			typeId = rolePermission.getPermissionType().getId();
		}

		return PermissionTypes.getPermissionByDbId(typeId, true).getValue();
	}

	private String getPermissionOperation(DbRolePermission rolePermission, boolean isFromProxy)
			throws PssInternalException
	{
		int operationId;
		if (isFromProxy)
		{
			operationId = getMainId(rolePermission.getPermissionOperation());
		} else
		{
			operationId = rolePermission.getPermissionOperation().getId();
		}
		return PermissionOperations.getOperationByDbId(operationId, true).getValue();
	}

	/**
	 * True when the main role has as many users as the proxy role and every main user name appears
	 * among the proxy users. Main {a,b} against proxy {b,a} gives true; main {a} against proxy
	 * {a,b} fails at the size check.
	 */
	private boolean checkUsersInclusion(DbRole mainRole) throws PssInternalException
	{
		DbUsersRoles mainRoleUsers = DbUsersRoles.loadByRole(mainRole);

		if (mainRoleUsers.size() != m_proxyRoleUsers.size())
		{
			return false;
		}

		boolean usersInclusion = true;
		for (DbUserRole mainUserRole : mainRoleUsers)
		{

			if (!usersInclusion)
			{
				break;
			}

			String mainUserName = mainUserRole.getUser().getName();

			usersInclusion = false;

			for (DbUserRole proxyUserRole : m_proxyRoleUsers)
			{
				// Proxy users are looked up in m_proxyUsers by proxy user id, and names are
				// compared rather than ids.
				DbUser proxyUser = m_proxyUsers.get(proxyUserRole.getUser().getId());
				String proxyUserName = proxyUser.getName();
				if (mainUserName.equals(proxyUserName))
				{
					usersInclusion = true;
					break;
				}
			}

		}
		return usersInclusion;
	}

	public DbRole getMainRole()
	{
		return m_mainRole;
	}

	/**
	 * Used for both permission types and operations.
	 */
	private Integer getMainId(DatabaseObjectKeyInteger proxy) throws PssInternalException
	{
		return m_save.getMainId(proxy);
	}
}
