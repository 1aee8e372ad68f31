/*
 * Holds one LDAP user entry, given as a map from attribute name to values, as name, login id and
 * DN. The constructor reads the attribute names configured in LDAPServices and qualifies the login
 * with the domain. It lowercases the login unless case-sensitive mode is on. isMissingIdentifiers
 * lets loaders drop entries that lack a login or a name.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.List;
import java.util.Map;

public class LdapUser
{
	private String m_userName;
	private String m_userLoginId;
	private String m_userDN;
	/**
	 * The constructor never sets this field; it stays null unless setUserObjectClass is called.
	 */
	private String m_userObjectClass;

	public LdapUser(Map<String, List<Object>> user, LdapDomain domain) throws PssInternalException
	{
		m_userName = LDAPServices.getStringAtttribute(user, LDAPServices.getLdapUsersNameAttribute(), false);
		m_userLoginId = domain.getNameWithDomainName(LDAPServices.getStringAtttribute(user, LDAPServices.getLdapUserLoginAttribute(), false));
		// The null check skips lowercasing when no login id was produced for the entry.
		if (m_userLoginId != null && !LDAPServices.isUseCaseSensitive())
		{
			m_userLoginId = EnhancedString.lower(m_userLoginId);
		}
		m_userDN = LDAPServices.getStringAtttribute(user, LDAPServices.getLdapUsersDnAttribute(), false);
	}

	public String getUserName()
	{
		return m_userName;
	}

	public void setUserName(String userName)
	{
		m_userName = userName;
	}

	public String getUserLoginId()
	{
		return m_userLoginId;
	}

	public void setUserLoginId(String userLoginId)
	{
		m_userLoginId = userLoginId;
	}

	/**
	 * Unlike the other getters, this one refuses to return null: an entry built without a DN
	 * attribute throws InfraException here rather than handing back null.
	 */
	public String getUserDN() throws PssInternalException
	{
		if (m_userDN == null)
			throw new InfraException(null, "User DN cannot be null");
		return m_userDN;
	}

	public void setUserDN(String userDN)
	{
		m_userDN = userDN;
	}

	public String getUserObjectClass()
	{
		return m_userObjectClass;
	}

	public void setUserObjectClass(String userObjectClass)
	{
		m_userObjectClass = userObjectClass;
	}

	/**
	 * The DN is not part of this check, so an entry can pass and still fail later in getUserDN.
	 */
	public boolean isMissingIdentifiers()
	{
		if (m_userLoginId == null || m_userName == null)
			return true;

		return false;
	}

}
