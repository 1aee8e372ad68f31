/*
 * Chooses the user loader from the registry value domain-root-method, compared ignoring case:
 * "single" yields LdapUsersSingleRoot and "multiple" yields LdapUsersMultipleRoot. Any other
 * value, including a missing (null) one, raises InfraException. A new instance is created on every
 * call.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class LdapUsersFactory
{

	public static LdapUsersIfc getUsersApi() throws PssInternalException
	{
		String domainRootMethod = QuickRegistry.getValue("/registry/products/infrastructure/login/ldap/domain-root-method");
		if ("single".equalsIgnoreCase(domainRootMethod))
			return new LdapUsersSingleRoot();
		else if ("multiple".equalsIgnoreCase(domainRootMethod))
			return new LdapUsersMultipleRoot();
		else
			throw new InfraException(null, "invalid domain-root-method '" + domainRootMethod + "'");
	}

}
