/*
 * Fetches the users of a domain by listing objects under each of its configured users-root DNs.
 * The listing filters on objectClass with the configured users object class and requests only the
 * DN, login and name attributes. The results from all roots are appended into one list in root
 * order.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LdapUsersMultipleRoot extends LdapUsersAbstract
{

	@Override
	protected List<Map<String, List<Object>>> fetchUsersList(LdapDomain domain) throws PssInternalException
	{
		List<Map<String, List<Object>>> usersList = new ArrayList<Map<String, List<Object>>>();

		for (String rootDn : domain.getDomainUsersRoot())
		{
			usersList.addAll(LDAPServices.listObjects(rootDn,
					new String[] { LDAPServices.getLdapUsersDnAttribute(), LDAPServices.getLdapUserLoginAttribute(), LDAPServices.getLdapUsersNameAttribute() },
					"objectClass", LDAPServices.getLdapUsersObjectClass()));
		}

		return usersList;
	}

}
