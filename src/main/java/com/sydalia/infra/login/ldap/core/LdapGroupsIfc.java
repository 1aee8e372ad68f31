/*
 * Contract for loading LDAP groups for one domain or for all domains, and for reading them back as
 * a list or a map.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;
import java.util.Map;

public interface LdapGroupsIfc
{

	LdapGroupsIfc loadByDomain(LdapDomain domain) throws PssInternalException;

	LdapGroupsIfc loadAll() throws PssInternalException;

	List<LdapGroup> getList();

	Map<String, LdapGroup> getMap();

}
