/*
 * Base for group loaders. Subclasses supply raw attribute maps per domain through fetchGroupsList,
 * and this class turns them into LdapGroup objects. It drops incomplete groups and exposes the
 * rest as a list or a name-keyed map.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class LdapGroupsAbstract implements LdapGroupsIfc
{
	protected List<LdapGroup> m_ldapGroups;
	
	public LdapGroupsAbstract()
	{
		m_ldapGroups = new LinkedList<>();
	}
	
	/**
	 * Results go into a fresh loader from LdapGroupsFactory, not into this instance's list, so
	 * callers must use the returned object. A failure while building any single group aborts the
	 * whole domain with InfraException.
	 */
	@Override
	public LdapGroupsIfc loadByDomain(LdapDomain domain) throws PssInternalException
	{
		LdapGroupsIfc groups = LdapGroupsFactory.getGroupsApi();
		try
		{
			List<Map<String, List<Object>>> groupsList = fetchGroupsList(domain);
			LdapLogger.getLogger().fine("Groups amount is " + groupsList.size());
			for(Map<String, List<Object>> group : groupsList)
			{
				LdapGroup ldapGroup = new LdapGroup(group, domain); 
				if(!ldapGroup.isMissingIdentifiers())
				{
					groups.getList().add(ldapGroup);
				}
				else
				{
					LdapLogger.getLogger().fine("Group " + group.toString() + " - was removed from LDAP groups list since it is missing identification attributes");
				}
			}
			return groups;
		}
		catch (Exception e)
		{
			LdapLogger.getLogger().finer("Error retriving the Groups list from LDAP", e);
			throw new InfraException(e, "Error retriving the Groups list from LDAP");
		}
	}
	
	protected abstract List<Map<String, List<Object>>> fetchGroupsList(LdapDomain domain) throws PssInternalException;

	
	/**
	 * Gathers the groups of every configured domain into one fresh loader's list; entries from
	 * different domains are all kept.
	 */
	@Override
	public LdapGroupsIfc loadAll() throws PssInternalException
	{
		LdapGroupsIfc groups = LdapGroupsFactory.getGroupsApi();
		LdapDomains domains = LdapDomains.loadAll();
		for (LdapDomain domain : domains.getList())
		{
			groups.getList().addAll(LdapGroupsFactory.getGroupsApi().loadByDomain(domain).getList());
		}
		return groups;
	}

	@Override
	public List<LdapGroup> getList()
	{
		return m_ldapGroups;
	}
	
	/**
	 * Built anew on each call; when two groups share a name, the one later in the list wins.
	 */
	@Override
	public Map<String, LdapGroup> getMap()
	{
		Map<String, LdapGroup> groupsMap = new HashMap<>();
		for(LdapGroup group : m_ldapGroups)
		{
			groupsMap.put(group.getGroupName(), group);
		}
		return groupsMap;
	}
	
}
