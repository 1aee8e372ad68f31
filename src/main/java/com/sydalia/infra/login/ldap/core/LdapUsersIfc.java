/*
 * Contract for loading LDAP users for one domain or for all domains, and for exposing them as a
 * list or, in LdapUsersAbstract, as a map keyed by login id.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;
import java.util.Map;

public interface LdapUsersIfc
{

	public LdapUsersIfc loadByDomain(LdapDomain domain) throws PssInternalException;

	public LdapUsersIfc loadAll() throws PssInternalException;

	public List<LdapUser> getList();

	public Map<String, LdapUser> getMap();

}
