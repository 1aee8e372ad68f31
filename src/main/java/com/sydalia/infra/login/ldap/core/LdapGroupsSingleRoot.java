/*
 * Builds the group list for a domain from the root groups configured for it. Each root DN is read
 * and must carry the configured groups object class. Then every member DN of that root is fetched,
 * and only members that are themselves groups are kept. Each kept group is cut down to a map
 * holding its name, members, group-object-class and objectClass attributes. A root of the wrong
 * class aborts the whole fetch with an InfraException, while a root with no members is logged and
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

public class LdapGroupsSingleRoot extends LdapGroupsAbstract
{

	@Override
	protected List<Map<String, List<Object>>> fetchGroupsList(LdapDomain domain) throws PssInternalException
	{
		List<Map<String, List<Object>>> groupsList = new ArrayList<Map<String, List<Object>>>();

		for (String rootDn : domain.getDomainRootGroup())
		{
			Map<String, List<Object>> rootGroup = LDAPServices.getAttributesMap(rootDn);
			List<Object> objectClassList = LDAPServices.getListAtttribute(rootGroup, "objectClass", true);
			// The objectClass list is fetched as required, and the configured groups class must be
			// among its values. Otherwise the problem is logged at config level and an
			// InfraException stops the loop, so later root DNs are never read.
			if (!objectClassList.contains(LDAPServices.getLdapGroupsObjectClass()))
			{
				LdapLogger.getLogger().config("-1", "root-group specified is of wrong object class, expected '" + LDAPServices.getLdapGroupsObjectClass()
						+ "' but found '" + LDAPServices.getStringAtttribute(rootGroup, "objectClass") + "'", null);
				throw new InfraException(null, "root-group specified is of wrong object class, expected '" + LDAPServices.getLdapGroupsObjectClass()
						+ "' but found '" + LDAPServices.getStringAtttribute(rootGroup, "objectClass") + "'");
			}

			List<Object> members = LDAPServices.getListAtttribute(rootGroup, LDAPServices.getLdapGroupsMembersAttribute(), false);
			// A missing or empty members attribute is not treated as an error: the root's name is
			// logged and the loop moves on to the next root DN.
			if (members == null || members.size() <= 0)
			{
				String groupName = LDAPServices.getStringAtttribute(rootGroup, LDAPServices.getLdapGroupsNameAttribute(), false);
				LdapLogger.getLogger().config("-1", "root-group '" + groupName + "' specified has no members", null);
				continue;
			}

			for (Object member : members)
			{
				// Each member value is cast to String and used as a DN, so a non-String value
				// would fail here with ClassCastException.
				String memberDN = (String) member;
				// get all entry's attributes so we will be able to know its
				// objectClass
				Map<String, List<Object>> memberAttributes = LDAPServices.getAttributesMap(memberDN);

				// check the returned entity objectClass is of a group one
				List<Object> entityObjectClassList = LDAPServices.getListAtttribute(memberAttributes, "objectClass", true);
				// Members whose objectClass lacks the groups class, such as users, are dropped
				// without logging. The members of kept groups are copied as values but not
				// expanded here.
				if (entityObjectClassList.contains(LDAPServices.getLdapGroupsObjectClass()))
				{
					Map<String, List<Object>> group = new HashMap<String, List<Object>>();
					// the root entry has a list of all members
					// (groups, users or entities)
					group.put(LDAPServices.getLdapGroupsNameAttribute(), memberAttributes.get(LDAPServices.getLdapGroupsNameAttribute()));
					group.put(LDAPServices.getLdapGroupsMembersAttribute(), memberAttributes.get(LDAPServices.getLdapGroupsMembersAttribute()));
					group.put(LDAPServices.getLdapGroupsObjectClass(), memberAttributes.get(LDAPServices.getLdapGroupsObjectClass()));
					group.put("objectClass", memberAttributes.get("objectClass"));
					groupsList.add(group);
				}

			}
		}

		return groupsList;
	}

}
