/*
 * Reads the configured LDAP domains from the registry's domains tree, one LdapDomain per child
 * element. It then applies the use-domain-in-login setting and rejects duplicate domain names
 * before returning.
 */
package com.sydalia.infra.login.ldap.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;

import org.jdom.Element;

public class LdapDomains
{
	private LinkedList<LdapDomain> m_ldapDomains;

	public LdapDomains()
	{
		m_ldapDomains = new LinkedList<>();
	}
	
	public static LdapDomains loadAll() throws PssInternalException
	{
		LdapDomains domains = new LdapDomains();
		Element domainsElm = QuickRegistry.getTree("/registry/products/infrastructure/login/ldap/domains");
		for (Element domain : XmlUtility.getChildren(domainsElm))
		{
			LdapDomain ldapDomain = new LdapDomain(domain);
			domains.m_ldapDomains.add(ldapDomain);
		}
		boolean useDomainInLogin = QuickRegistry.getValueBoolean("/registry/products/infrastructure/login/ldap/use-domain-in-login");
		// With several domains, each one keeps the default of true, so their names always get the
		// domain prefix.
		if(domains.m_ldapDomains.size() == 1)
		{
			domains.m_ldapDomains.getFirst().setUseDomainInLogin(useDomainInLogin); //only a single configured domain takes the use-domain-in-login setting
		}
		verifyDomains(domains.m_ldapDomains);
			
		return domains;
	}

	/**
	 * Counts each domain against the whole list, itself included, so a second equal name brings
	 * the count to 2 and throws. Names compare case-sensitively, so CORP and corp may both appear.
	 */
	private static void verifyDomains(LinkedList<LdapDomain> domains) throws PssInternalException
	{
		for (LdapDomain domain : domains)
		{
			int count = 0;
			for (LdapDomain domainTest : domains)
			{
				if(domain.getDomainName().equals(domainTest.getDomainName()))
				{
					count++;
					if(count > 1)
					{
						throw new InfraException(null, "LDAP confiuration has duplicate domain names - " + domain.getDomainName());
					}
				}
			}
		}
	}

	public LinkedList<LdapDomain> getList()
	{
		return m_ldapDomains;
	}

	/**
	 * Returns the first domain whose name is exactly equal, or null.
	 */
	public LdapDomain getDomain(String domainName)
	{
		for (LdapDomain domain : m_ldapDomains)
		{
			if(domain.getDomainName().equals(domainName))
			{
				return domain;
			}
		}
		return null;
	}
	
}
