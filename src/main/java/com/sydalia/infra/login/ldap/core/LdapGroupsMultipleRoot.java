/*
 * Fetches a domain's groups by listing objects under each configured groups root and requesting
 * the group name and members attributes. Entries are filtered on objectClass equal to the
 * configured group class, and results from all roots are concatenated.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LdapGroupsMultipleRoot extends LdapGroupsAbstract
{
	@Override
	protected List<Map<String, List<Object>>> fetchGroupsList(LdapDomain domain) throws PssInternalException
	{
		List<Map<String, List<Object>>> groupsList = new ArrayList<>();
		// Throws when the domain has no groups-root configured; a group found under two roots
		// appears twice in the result.
		for(String rootDn : domain.getDomainGroupsRoot())
		{
			LdapLogger.getLogger().finer("Fetching  " + domain.getDomainName() + " root "  + rootDn);
			groupsList.addAll(LDAPServices.listObjects(rootDn, new String[] { LDAPServices.getLdapGroupsNameAttribute(), LDAPServices.getLdapGroupsMembersAttribute() }, "objectClass", LDAPServices.getLdapGroupsObjectClass()));
		}
		return groupsList;
	}
}
