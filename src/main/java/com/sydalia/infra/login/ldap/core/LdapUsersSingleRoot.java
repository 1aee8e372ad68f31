/*
 * Builds the user list for a domain from its configured root groups. Each root must carry the
 * groups object class, or an InfraException ends the fetch. Each member DN is then fetched, and
 * only entries whose objectClass includes the users class are kept. Each kept user is reduced to a
 * map of DN, login, name and users-object-class attributes. A root with no members is logged and
 * skipped.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LdapUsersSingleRoot extends LdapUsersAbstract
{

	@Override
	protected List<Map<String, List<Object>>> fetchUsersList(LdapDomain domain) throws PssInternalException
	{
		List<Map<String, List<Object>>> usersList = new ArrayList<Map<String, List<Object>>>();

		for (String rootDn : domain.getDomainRootGroup())
		{
			Map<String, List<Object>> rootGroup = LDAPServices.getAttributesMap(rootDn);
			List<Object> objectClassList = LDAPServices.getListAtttribute(rootGroup, "objectClass", true);

			// The same check as in the group loader: a root without the groups class is logged and
			// then thrown as InfraException, so the remaining roots are never read.
			if (!objectClassList.contains(LDAPServices.getLdapGroupsObjectClass()))
			{
				LdapLogger.getLogger().config("-1", "root-group specified is of wrong object class, expected '" + LDAPServices.getLdapGroupsObjectClass()
						+ "' but found '" + LDAPServices.getStringAtttribute(rootGroup, "objectClass") + "'", null);
				throw new InfraException(null, "root-group specified is of wrong object class, expected '" + LDAPServices.getLdapGroupsObjectClass()
						+ "' but found '" + LDAPServices.getStringAtttribute(rootGroup, "objectClass") + "'");
			}

			List<Object> members = LDAPServices.getListAtttribute(rootGroup, LDAPServices.getLdapGroupsMembersAttribute(), false);
			// A null or empty members list goes to the else branch, which logs the root's name and
			// moves on to the next root DN.
			if (members != null && members.size() > 0)
			{

				for (Object member : members)
				{
					String memberDN = (String) member;

					// get all entry's attributes so we will be able to know its
					// objectClass
					Map<String, List<Object>> memberAttributes = LDAPServices.getAttributesMap(memberDN);

					// check the returned entity objectClass is of a user one
					List<Object> entityObjectClassList = LDAPServices.getListAtttribute(memberAttributes, "objectClass", true);
					// Members that are groups or other entities are dropped, and members of nested
					// groups are not followed, so only direct user members are returned.
					if (entityObjectClassList.contains(LDAPServices.getLdapUsersObjectClass()))
					{
						// The DN attribute is filled with the member DN taken from the root group,
						// not read from the entry, so users found this way always give LdapUser a
						// DN.
						List<Object> memberDnList = new ArrayList<Object>();
						memberDnList.add(memberDN);

						Map<String, List<Object>> user = new HashMap<String, List<Object>>();
						// the root entry has a list of all members
						// (groups, users and entities)
						user.put(LDAPServices.getLdapUsersDnAttribute(), memberDnList);
						user.put(LDAPServices.getLdapUserLoginAttribute(), memberAttributes.get(LDAPServices.getLdapUserLoginAttribute()));
						user.put(LDAPServices.getLdapUsersNameAttribute(), memberAttributes.get(LDAPServices.getLdapUsersNameAttribute()));
						// The object-class values are stored under the configured
						// users-object-class name, which the LdapUser constructor does not read.
						user.put(LDAPServices.getLdapUsersObjectClass(), memberAttributes.get(LDAPServices.getLdapUsersObjectClass()));
						usersList.add(user);
					}

				}

			}
			else
			{
				String groupName = LDAPServices.getStringAtttribute(rootGroup, LDAPServices.getLdapGroupsNameAttribute(), false);
				LdapLogger.getLogger().config("-1", "root-group '" + groupName + "' specified has no members", null);
				continue;
			}
		}

		return usersList;
	}

}
