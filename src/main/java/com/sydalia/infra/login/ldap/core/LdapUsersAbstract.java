/*
 * Turns raw LDAP user entries into LdapUser objects. loadByDomain gets a new collection from
 * LdapUsersFactory, fills it from the subclass's fetchUsersList, and drops entries missing a login
 * or a name. loadAll runs that for every domain from LdapDomains and merges the lists. getMap
 * indexes the held list by login id.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class LdapUsersAbstract implements LdapUsersIfc
{

	protected List<LdapUser> m_ldapUsers;

	public LdapUsersAbstract()
	{
		m_ldapUsers = new LinkedList<LdapUser>();
	}

	public LdapUsersIfc loadByDomain(LdapDomain domain) throws PssInternalException
	{
		// Results go into a new instance picked by configuration, not into this object, so this
		// object's m_ldapUsers is left unchanged.
		LdapUsersIfc users = LdapUsersFactory.getUsersApi();

		try
		{

			List<Map<String, List<Object>>> usersList = fetchUsersList(domain);

			for (Map<String, List<Object>> user : usersList)
			{
				LdapUser ldapUser = new LdapUser(user, domain);
				if ( !ldapUser.isMissingIdentifiers())
				{
					users.getList().add(ldapUser);
				}
				else
				{
					LdapLogger.getLogger().fine("User " + user.toString()
							+ " - was removed from LDAP users list since it is missing identification attributes");
				}
			}

			return users;
		}
		catch (Exception e)
		{
			// Any failure, including a PssInternalException from fetchUsersList or the LdapUser
			// constructor, is rewrapped in an InfraException with the cause attached.
			throw new InfraException(e, "Error retriving the Users list from LDAP");
		}

	}

	protected abstract List<Map<String, List<Object>>> fetchUsersList(LdapDomain domain) throws PssInternalException;

	public LdapUsersIfc loadAll() throws PssInternalException
	{
		// This object only serves as a container; its own fetchUsersList is never called. Each
		// domain is loaded by whichever kind the factory is configured for.
		LdapUsersAbstract users = new LdapUsersMultipleRoot();

		List<LdapDomain> domains = LdapDomains.loadAll().getList();

		for (LdapDomain domain : domains)
		{
			users.getList().addAll(LdapUsersFactory.getUsersApi().loadByDomain(domain).getList());
		}

		return users;
	}

	public List<LdapUser> getList()
	{
		return m_ldapUsers;
	}

	public Map<String, LdapUser> getMap()
	{
		Map<String, LdapUser> usersMap = new HashMap<String, LdapUser>();

		for (LdapUser user : m_ldapUsers)
		{
			// Duplicate login ids overwrite earlier entries, so the user that comes last in list
			// order wins.
			usersMap.put(user.getUserLoginId(), user);
		}

		return usersMap;
	}

}
