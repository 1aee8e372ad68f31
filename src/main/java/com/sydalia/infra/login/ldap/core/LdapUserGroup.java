/*
 * Pairs one user login with one group name, stored exactly as given with no validation. toString
 * renders the pair as "LdapUserGroup - group/user".
 */
package com.sydalia.infra.login.ldap.core;

public class LdapUserGroup
{
	private String m_groupName;
	private String m_userName;

	/**
	 * Mind the argument order: login comes first and group second, and the login is stored in
	 * m_userName.
	 */
	public LdapUserGroup(String userLogin, String groupName)
	{
		m_groupName = groupName;
		m_userName = userLogin;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("LdapUserGroup - ").append(m_groupName);
		sb.append("/").append(m_userName);
		return sb.toString();
	}

	public String getGroupName()
	{
		return m_groupName;
	}

	public void setGroupName(String groupName)
	{
		m_groupName = groupName;
	}

	public String getUserName()
	{
		return m_userName;
	}

	public void setUserName(String userName)
	{
		m_userName = userName;
	}
}
