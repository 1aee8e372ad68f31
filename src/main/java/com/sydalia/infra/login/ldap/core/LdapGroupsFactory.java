/*
 * Picks the group loader from the registry's domain-root-method value, matched case-insensitively
 * as single or multiple. Any other value throws InfraException.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class LdapGroupsFactory
{
	/**
	 * Each call returns a new loader with its own empty list.
	 */
	public static LdapGroupsIfc getGroupsApi() throws PssInternalException
	{
		String domainRootMethod = QuickRegistry.getValue("/registry/products/infrastructure/login/ldap/domain-root-method");
		if("single".equalsIgnoreCase(domainRootMethod))
		{
			return new LdapGroupsSingleRoot();
		}
		if("multiple".equalsIgnoreCase(domainRootMethod))
		{
			return new LdapGroupsMultipleRoot();
		}
		throw new InfraException(null, "invalid domain-root-method '" + domainRootMethod + "'");
	}
}
