/*
 * Builds one group from an LDAP attribute map and gives the group name the domain prefix. Each
 * member DN is resolved by fetching that entry's attributes and reading its login. The login
 * becomes an LdapUserGroup link that pairs the prefixed user with the group, and members that
 * cannot be read are logged and skipped.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LdapGroup
{
	private String m_groupName;
	private String m_groupClass;
	private List<LdapUserGroup> m_userGroups;
	
	
	public LdapGroup(Map<String, List<Object>> group, LdapDomain domain) throws PssInternalException
	{
		// The group name gets the prefix but is never lowercased, unlike member logins in
		// case-insensitive mode.
		m_groupName = domain.getNameWithDomainName(LDAPServices.getStringAtttribute(group, LDAPServices.getLdapGroupsNameAttribute(),false)); 
		m_groupClass = LDAPServices.getStringAtttribute(group, LDAPServices.getLdapGroupsObjectClass(),false);
		List<Object> members = LDAPServices.getListAtttribute(group, LDAPServices.getLdapGroupsMembersAttribute(),false);
		if(members != null)
		{
			LdapLogger.getLogger().finer("Number of members for Group - " + m_groupName + " is " + members.size());
		}
		loadMembers(members, domain);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("LdapGroup - ").append(m_groupName).append(" (").append(m_userGroups).append(")");
		return sb.toString();
	}

	/**
	 * A null members attribute leaves m_userGroups null, which marks the group as missing
	 * identifiers. An empty list gives a valid group with no links.
	 */
	private void loadMembers(List<Object> members, LdapDomain domain) throws PssInternalException
	{
		if(members == null)
		{
			m_userGroups = null;
			return;
		}
		m_userGroups = new LinkedList<>();
		for(Object memberDNO : members)
		{
			// The cast sits outside the try, so a non-string value throws ClassCastException and
			// aborts the constructor.
			String memberDN = (String) memberDNO;
			LdapLogger.getLogger().finer("Loading member " + memberDN);
			try
			{
				// One directory lookup per member, so a group with 200 members makes 200 lookups.
				// A member entry with no login attribute is dropped without a log line.
				String userLogin = LDAPServices.getStringAtttribute(LDAPServices.getAttributesMap(memberDN), LDAPServices.getLdapUserLoginAttribute(), false);
				if(userLogin != null)
				{
					// In case-insensitive mode the login is lowercased before the prefix is added:
					// JSmith becomes CORP\jsmith.
					if(!LDAPServices.isUseCaseSensitive())
					{
						userLogin = EnhancedString.lower(userLogin);
					}
					LdapUserGroup userGroup = new LdapUserGroup(domain.getNameWithDomainName(userLogin), m_groupName); 
					m_userGroups.add(userGroup);
					LdapLogger.getLogger().finer("Adding user group " + userGroup);
				}
			}
			catch (Exception e)
			{
				LdapLogger.getLogger().fine("Error loading member - " + memberDN + " of group " + m_groupName);
			}
		}
		
	}

	public String getGroupName()
	{
		return m_groupName;
	}
	public void setGroupName(String groupName)
	{
		m_groupName = groupName;
	}
	public String getGroupClass()
	{
		return m_groupClass;
	}
	public void setGroupClass(String groupClass)
	{
		m_groupClass = groupClass;
	}
	public List<LdapUserGroup> getUserGroups()
	{
		return m_userGroups;
	}
	public void setUserGroups(List<LdapUserGroup> userGroups)
	{
		m_userGroups = userGroups;
	}

	/**
	 * True when the name or the member list is null; loadByDomain leaves such groups out.
	 */
	public boolean isMissingIdentifiers()
	{
		if(m_groupName == null || m_userGroups == null)
		{
			return true;
		}
		return false;
	}
}
