/*
 * Holds one LDAP domain's name and its lists of users roots, groups roots and root groups, built
 * from a registry XML element or from given values. Each list getter throws when its list is null
 * or empty, so a missing setting fails only when a caller needs it. getNameWithDomainName prefixes
 * a name with the domain name and a backslash unless domain use in login is turned off.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class LdapDomain
{
 	/**
 	 * A single backslash: domain CORP and name jsmith give CORP\jsmith.
 	 */
 	public static final String DOMAIN_SEPERATOR = "\\";
	private String m_domainName;
	private List<String> m_domainUsersRoot;
	private List<String> m_domainGroupsRoot;
	private List<String> m_domainRootGroup;
	/**
	 * Defaults to true; LdapDomains.loadAll overrides it only when exactly one domain is
	 * configured.
	 */
	private boolean m_useDomainInLogin = true;
	
	public LdapDomain(String name, List<String> usersRoot, List<String> groupsRoot, List<String> rootGroup)
	{
		m_domainName = name;
		m_domainUsersRoot = usersRoot;
		m_domainGroupsRoot = groupsRoot;
		m_domainRootGroup = rootGroup;
	}
	
	/**
	 * Each setting collects the text of every child element with that name, so repeated elements
	 * give several roots; domain-name is read from one child.
	 */
	public LdapDomain(Element domain)
	{
		m_domainName = domain.getChildText("domain-name");
		m_domainUsersRoot = getChildrenTexts(domain, "users-root");
		m_domainGroupsRoot = getChildrenTexts(domain, "groups-root");
		m_domainRootGroup = getChildrenTexts(domain, "root-group");
	}

	private static List<String> getChildrenTexts(Element domain, String elementName)
	{
		List<String> roots = new ArrayList<>();
		for(Element child : XmlUtility.getChildren(domain, elementName))
		{
			roots.add(child.getText());
		}
		return roots;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Domain name - ").append(m_domainName);
		// A null root-group list can arise only through the first constructor; the element
		// constructor always builds a list.
		if(m_domainRootGroup == null)
		{
			sb.append(" Users root - ").append(m_domainUsersRoot);
			sb.append(" Groups root - ").append(m_domainGroupsRoot);
		}
		else
		{
			sb.append(" Root group - ").append(m_domainRootGroup);
		}
		return sb.toString();
	}

	public String getDomainName()
	{
		return m_domainName;
	}

	public String getNameWithDomainName(String name)
	{
		if(isUseDomainInLogin())
		{
			return m_domainName + DOMAIN_SEPERATOR + name;
		}
		return name;
	}
	
	public List<String> getDomainUsersRoot() throws PssInternalException
	{
		if(m_domainUsersRoot == null || m_domainUsersRoot.size() == 0)
		{
			throw new InfraException(null, "users-root for domain '" + getDomainName() + "' was not configured");
		}
		return m_domainUsersRoot;
	}

	public List<String> getDomainGroupsRoot() throws PssInternalException
	{
		if(m_domainGroupsRoot == null || m_domainGroupsRoot.size() == 0)
		{
			throw new InfraException(null, "groups-root for domain '" + getDomainName() + "' was not configured");
		}
		return m_domainGroupsRoot;
	}

	public List<String> getDomainRootGroup() throws PssInternalException
	{
		if(m_domainRootGroup == null || m_domainRootGroup.size() == 0)
		{
			throw new InfraException(null, "root-group for domain '" + getDomainName() + "' was not configured");
		}
		return m_domainRootGroup;
	}

	public boolean isUseDomainInLogin()
	{
		return m_useDomainInLogin;
	}

	public void setUseDomainInLogin(boolean domainInLogin)
	{
		m_useDomainInLogin = domainInLogin;
	}
}
