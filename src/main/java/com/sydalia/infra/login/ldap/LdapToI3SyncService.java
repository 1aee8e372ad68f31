/*
 * Mirrors LDAP groups and users into I3 roles, users and user-role links. syncNow gathers groups
 * and users from every configured domain into key-indexed maps and checks their sizes against
 * registry limits. It then runs three passes in a fixed order: roles, then users, then user-role
 * links, because the link pass looks up by name the roles and users that the first two passes add
 * or delete. Every change is made as the cached admin user, and the user named admin and the admin
 * user's role links are exempt from deletion. Callers normally use the lazily created singleton,
 * whose m_syncing flag reports a running sync.
 */
package com.sydalia.infra.login.ldap;

import com.sydalia.infra.db.DbUser;
import com.sydalia.infra.db.DbUserRole;
import com.sydalia.infra.db.DbUsers;
import com.sydalia.infra.db.DbUsersRoles;
import com.sydalia.infra.login.ldap.core.LdapDomain;
import com.sydalia.infra.login.ldap.core.LdapDomains;
import com.sydalia.infra.login.ldap.core.LdapGroup;
import com.sydalia.infra.login.ldap.core.LdapGroupsFactory;
import com.sydalia.infra.login.ldap.core.LdapUser;
import com.sydalia.infra.login.ldap.core.LdapUserGroup;
import com.sydalia.infra.login.ldap.core.LdapUsersFactory;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.roles.Role;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LdapToI3SyncService
{
	
	/**
	 * Created on the first getInstance call; that method is synchronized, so concurrent first
	 * calls still create only one instance.
	 */
	private static LdapToI3SyncService n_instance;
	
	/**
	 * True while syncNow runs; the finally block resets it, so a failed sync does not leave it
	 * set.
	 */
	private boolean m_syncing  = false;
	
	/**
	 * Loaded on first need and then reused as the acting user for every delete and insert this
	 * instance performs.
	 */
	private User m_adminUser;
	
	
	private LdapToI3SyncService()
	{
		
	}

	/**
	 * Runs one sync on a fresh instance rather than the singleton, so this run's m_syncing flag is
	 * not visible through getInstance.
	 */
	public static void main(String[] args) throws PssInternalException
	{
		LdapToI3SyncService ldapSync = new LdapToI3SyncService();
		ldapSync.syncNow();
	}

	public static synchronized LdapToI3SyncService getInstance()
	{
		if (n_instance == null)
		{
			n_instance = new LdapToI3SyncService();
		}
		return n_instance;
	}

	/**
	 * Throws at once when LDAP management is off in the registry. Any exception from loading or
	 * the passes is logged and rethrown wrapped in InfraException.
	 */
	public void syncNow() throws PssInternalException
	{
		if(!LDAPServices.isUsingLDAPManagment())
		{
			throw new InfraException(null, "LDAP configuration in registry is turned off, check configuration in - /registry/products/infrastructure/login/ldap/");
		}
		try
		{
			MainThread.setMainThread(true);
			m_syncing = true;
			
			Map<String, LdapGroup> groupsList = new HashMap<>();
			Map<String, LdapUser> usersList = new HashMap<>();
			
			LdapDomains domains = LdapDomains.loadAll();
			// putAll replaces existing keys, so an entry from a later domain overwrites an equal
			// key from an earlier one; with several domains, group names carry the domain prefix.
			for (LdapDomain domain : domains.getList())
			{
				LdapLogger.getLogger().finer("Handling domain " + domain.getDomainName() + " groups");
				groupsList.putAll(LdapGroupsFactory.getGroupsApi().loadByDomain(domain).getMap());
				LdapLogger.getLogger().finer("Handling domain " + domain.getDomainName() + " users");
				usersList.putAll(LdapUsersFactory.getUsersApi().loadByDomain(domain).getMap());
			}
			
			// Limits are checked on the merged maps and before any I3 change, so an oversized
			// result aborts the sync with nothing modified.
			verifyMaxGroupsSize(groupsList);
			verifyMaxUsersSize(usersList);
			
			LdapLogger.getLogger().finer("LDAP Roles fetched - " + groupsList.size());
			LdapLogger.getLogger().finer("LDAP Users fetched - " + usersList.size());
			
			// Order matters: the link pass skips any link whose role or user is not already in I3.
			handleRoles(groupsList);
			
			handleUsers(usersList);
			
			insertUserGroupsToI3(groupsList);
			
			m_syncing = false;
			// Reached only on success; a failure skips the cache clear.
			RolesCache.clearCache(false, true, null);
		}
		catch (Exception e)
		{
			LdapLogger.getLogger().fine("Error in LDAP Sync operation - " + e.getMessage(), e);
			throw new InfraException(e, "Error in LDAP Sync operation");
		}
		finally
		{
			m_syncing = false;
		}
	}

	/**
	 * Fails only when the count is strictly greater than max-users: with a limit of 500, 500 users
	 * pass and 501 fail.
	 */
	private void verifyMaxUsersSize(Map<String, LdapUser> usersList) throws PssInternalException
	{
		int maxUsers = QuickRegistry.getValueInt("/registry/products/infrastructure/login/ldap/max-users");
		if (usersList.size() > maxUsers)
		{
			throw new InfraException(null, "LDAP sync exceeded the maximum number of users to import - found " + usersList.size() + " expected " + maxUsers);
		}
	}

	/**
	 * Same rule as the users check, read from max-roles: a count equal to the limit passes.
	 */
	private void verifyMaxGroupsSize(Map<String, LdapGroup> groupsList) throws PssInternalException
	{
		int maxRoles = QuickRegistry.getValueInt("/registry/products/infrastructure/login/ldap/max-roles");
		if (groupsList.size() > maxRoles)
		{
			throw new InfraException(null, "LDAP sync exceeded the maximum number of roles to import - found " + groupsList.size() + " expected " + maxRoles);
		}
	}

	/**
	 * Deletes each I3 user whose name is not a key of the LDAP map, except the user named admin.
	 * It then hands the remaining I3 users to the insert step as its existence list.
	 */
	private void handleUsers(Map<String, LdapUser> usersList) throws PssInternalException
	{
		LinkedList<DbUser> i3Users = DbUsers.loadAll();
		LinkedList<DbUser> i3DeletedUsers = new LinkedList<>();
		for (DbUser user : i3Users)
		{
			if (!usersList.containsKey(user.getName()) && !user.getName().equals("admin"))
			{
				Users.getInstance().deleteUser(user.getName(), getAdminUser());
				i3DeletedUsers.add(user);
				LdapLogger.getLogger().fine("User '" + user.getName() + "' was deleted from I3 since it was not found in LDAP");
			}
		}
		// Drops deleted users so the insert step checks only users still in I3.
		i3Users.removeAll(i3DeletedUsers);

		// handle users insertion
		inserUsersToI3(usersList, i3Users);
	}

	/**
	 * Deletes every I3 role whose name is not a group-name key and whose canBeDeleted allows it,
	 * then adds roles for groups that are still missing.
	 */
	private void handleRoles(Map<String, LdapGroup> groupsList) throws PssInternalException
	{

		LinkedList<Role> i3Roles = Roles.getInstance().getList();
		for (Role role : i3Roles)
		{
			if (!groupsList.containsKey(role.getName()) && role.canBeDeleted())
			{
				Roles.getInstance().deleteRole(role.getName(), getAdminUser(), false);
				LdapLogger.getLogger().fine("Role " + role.getName() + " deleted from since it was not found in LDAP");
			}
		}

		insertGroupsToI3(groupsList);
	}

	/**
	 * For each LDAP user, scans the I3 list for an exact, case-sensitive name match with the login
	 * id. Users with no match are added with no roles and a password made by encrypting the login
	 * id itself. A failure for one user is logged and the loop goes on.
	 */
	private void inserUsersToI3(Map<String, LdapUser> usersList, LinkedList<DbUser> i3Users) throws PssInternalException
	{
		for (LdapUser user : usersList.values())
		{
			String userName = user.getUserLoginId();
			boolean userExists = false;
			for (DbUser i3User : i3Users)
			{
				if (i3User.getName().equals(userName))
				{
					userExists = true;
					break;
				}
			}
			if (!userExists)
			{
				try
				{
					Users.getInstance().addNewUser(userName, new I3Encrypt().encrypt(userName), new UserRoles(), getAdminUser());
					LdapLogger.getLogger().fine("User '" + user.getUserLoginId() + "' was added to I3");
				}
				catch (PssInternalException e)
				{
					LdapLogger.getLogger().config("Error adding User '" + user.getUserLoginId() + "' to I3", e);

				}

			}
		}
	}

	/**
	 * For each group with no I3 role of that name, adds a role with the fixed value TECHNOLOGY and
	 * three empty lists. A failure for one group is logged and the loop goes on.
	 */
	private void insertGroupsToI3(Map<String, LdapGroup> groupsList) throws PssInternalException
	{
		for (LdapGroup group : groupsList.values())
		{
			Role role = Roles.getInstance().getRoleByName(group.getGroupName(), false);
			if (role == null)
			{
				try
				{
					Roles.getInstance().addNewRole(group.getGroupName(), "TECHNOLOGY", new LinkedList<>(), new LinkedList<>(),
							new LinkedList<>(), getAdminUser());
					LdapLogger.getLogger().fine("Role '" + group.getGroupName() + "' was added to I3");
				}
				catch (PssInternalException e)
				{
					LdapLogger.getLogger().config("Error adding Role '" + group.getGroupName() + "' to I3", e);
				}
			}
		}
	}

	/**
	 * Flattens every group's member links into one new list; groups with an empty member list are
	 * logged and contribute nothing.
	 */
	private List<LdapUserGroup> getLdapUserGroups(Map<String, LdapGroup> groupsList) throws PssInternalException
	{
		List<LdapUserGroup> LdapUserGroups = new ArrayList<>();
		for (LdapGroup group : groupsList.values())
		{
			if (group.getUserGroups().size() == 0)
			{
				LdapLogger.getLogger().fine("Role '" + group.getGroupName() + "' was ignored since it has no members in LDAP");
			}
			else
			{
				LdapUserGroups.addAll(group.getUserGroups());
			}
		}
		return LdapUserGroups;
	}

	/**
	 * For each I3 user-role, looks for an LDAP link with equal group and user names (exact match).
	 * Unmatched pairs are deleted unless the user is the admin user.
	 */
	private void deleteI3UserRolesNotInLdap(List<DbUserRole> i3UsersRoles, List<LdapUserGroup> LdapUserGroups) throws PssInternalException
	{
		for (DbUserRole i3UserRole : i3UsersRoles)
		{
			boolean found = false;
			LdapUserGroup foundUserRole = null;
			for (LdapUserGroup LdapUserGroup : LdapUserGroups)
			{
				if (i3UserRole.getRole().getName().equals(LdapUserGroup.getGroupName()) && i3UserRole.getUser().getName().equals(LdapUserGroup.getUserName()))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				//user or role might have been deleted from LDAP 
				if (!i3UserRole.getUser().getName().equals(this.getAdminUser().getName())) // the admin user's roles are never removed
				{
					i3UserRole.delete();
				}
			}
			else
			{
				LdapUserGroups.remove(foundUserRole);
			}
		}
	}

	/**
	 * Users and user-roles are loaded once, before deletions, so the existence check below runs
	 * against that snapshot.
	 */
	private void insertUserGroupsToI3(Map<String, LdapGroup> groupsList) throws PssInternalException
	{
		LinkedList<DbUser> i3Users = DbUsers.loadAll();
		List<DbUserRole> i3UsersRoles = DbUsersRoles.loadAll();
		
		List<LdapUserGroup> LdapUserGroups = getLdapUserGroups(groupsList);
		deleteI3UserRolesNotInLdap(i3UsersRoles, LdapUserGroups);
		
		for (LdapUserGroup ldapUserGroup : LdapUserGroups)
		{
			Role role = Roles.getInstance().getRoleByName(ldapUserGroup.getGroupName(), false);
			if (role != null)
			{

				DbUser user = getUserByName(i3Users, ldapUserGroup.getUserName());
				if (user != null)
				{
					try
					{
						boolean found = false;
						// For example, user key 12 and role key 7 give "12-7"; an existing
						// DbUserRole whose toString equals it makes the link count as present, and
						// no insert happens.
						String newUserRoleId = user.getKey() + "-" + role.getKey();
						for (DbUserRole userRole : i3UsersRoles)
						{
							String userRoleId = userRole.toString();
							if (userRoleId.equals(newUserRoleId))
							{
								found = true;
								break;
							}
						}
						if (!found)
						{
							UserRoles userRoles = new UserRoles();
							userRoles.addToList(role);
							userRoles.setUserAndCommit(new User(user));
							LdapLogger.getLogger().fine("User-role '" + user.getName() + "'-'" + role.getName() + "' was added");
						}

					}
					catch (Exception e)
					{
						// A failure for one link is logged and the loop moves on to the next link.
						LdapLogger.getLogger().config("Error adding user-role relation", e);
					}
				}
				else
				{
					LdapLogger.getLogger().fine("User '" + ldapUserGroup.getUserName() + "' was assosiated to group '" + ldapUserGroup.getGroupName() + "' in LDAP but was not found in I3");
				}
			}
			else
			{
				LdapLogger.getLogger().fine("Error adding user-role relation, Role '" + ldapUserGroup.getGroupName() + "' was not found in I3");
			}
		}
	}

	/**
	 * An element matches on exact name or, when case-sensitive mode is off, on equalsIgnoreCase.
	 * The first match in list order is returned; with no match the result is null.
	 */
	private DbUser getUserByName(LinkedList<DbUser> i3Users, String userName) throws PssInternalException
	{
		for (DbUser user : i3Users)
		{
			if (user.getName().equals(userName) || (!LDAPServices.isUseCaseSensitive() && user.getName().equalsIgnoreCase(userName)))
			{
				return user;
			}
		}
		return null;
	}

	/**
	 * Cached after the first load, so later changes to the admin user are not seen by this
	 * instance.
	 */
	private User getAdminUser() throws PssInternalException
	{
		if(m_adminUser == null)
		{
			m_adminUser = Users.loadUserByName("admin",false);
		}
		return m_adminUser;
	}

	/**
	 * Reports the flag of this instance only; the instance created by main is separate.
	 */
	public boolean isSyncing()
	{
		return m_syncing;
	}
}
