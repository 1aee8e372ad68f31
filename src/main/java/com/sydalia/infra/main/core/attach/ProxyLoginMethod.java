/*
 * Describes how logins are authenticated: the JAAS login module class name, plus the LDAP host and
 * port when LDAP is used. The description is read from the local jaas.config and the LDAP
 * services, or from given values or XML. It can be written to and loaded from XML, compared with
 * another instance, and reset to the default module, which rewrites jaas.config.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.login.InfraDbLdapSupportLoginModule;
import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class ProxyLoginMethod
{
	private final static String LOGIN_METHOD_TAG="login-method";
	private final static String CLASS_NAME_TAG="class-name";
	private final static String LDAP_HOST_TAG="ldap-host";
	private final static String LDAP_PORT_TAG="ldap-port";
	
	private String m_loginModuleClassName;
	private String m_ldapHost;
	private Integer m_ldapPort;
	
	public ProxyLoginMethod() throws PssInternalException
	{
		EnhancedFile jaasConfigFile=new EnhancedFile("./products/i3fp/login/jaas.config");
		EnhancedString jaasConfigData=new EnhancedString(jaasConfigFile.getAllData());
		// Trace for a file containing StartPoint{X required;};: removing StartPoint{ leaves X
		// required;};, removing required;}; leaves "X ", and trim gives X. This is the same layout
		// updateToDefault writes.
		jaasConfigData=new EnhancedString(jaasConfigData.replaceAll("StartPoint{",""));
		m_loginModuleClassName=jaasConfigData.replaceAll("required;};","").trim();
		
		// The LDAP fields stay null otherwise, which is what isUsingLdap tests.
		if (LDAPServices.isUsingLDAPAuthentication())
		{
			m_ldapHost=LDAPServices.getLdapHost();
			m_ldapPort=LDAPServices.getLdapPort();
		}
	}
	
	public ProxyLoginMethod(String loginModuleClassName,String ldapHost,Integer ldapPort)
	{
		m_loginModuleClassName=loginModuleClassName;
		m_ldapHost=ldapHost;
		m_ldapPort=ldapPort;
	}
	
	public boolean isUsingLdap()
	{
		// Both values are needed; a host without a port counts as not using LDAP.
		return m_ldapHost!=null && m_ldapPort!=null;
	}
	
	/**
	 * Two instances are equal when the class names match and either neither uses LDAP or both use
	 * the same host and port. The class name must not be null on this instance.
	 */
	public boolean equals(ProxyLoginMethod other)
	{
		// Comparing login module class name
		if (!m_loginModuleClassName.equals(other.m_loginModuleClassName))
		{
			return false;
		}
		// Comparing ldap settings
		if (other.isUsingLdap()==false && isUsingLdap()==false)
		{
			return true; // equal
		}
		if (other.isUsingLdap()==true && isUsingLdap()==true)
		{
			// Compares the port by Integer.equals, so the values are compared, not the object
			// identities.
			if (!m_ldapHost.equals(other.m_ldapHost) || !m_ldapPort.equals(other.m_ldapPort))
				{
					return false;
				}
			return true; // equal
		}
		return false; // The proxy is using ldap when the server is not or viceversa.
	}
	
	public Element toXml()
	{
		Element p=new Element(LOGIN_METHOD_TAG);
		
			Element classNameElement=new Element(CLASS_NAME_TAG);
			classNameElement.setText(m_loginModuleClassName);
		p.addContent(classNameElement);

		if (isUsingLdap())
		{
			Element ldapHostElement=new Element(LDAP_HOST_TAG);
			ldapHostElement.setText(m_ldapHost);
			p.addContent(ldapHostElement);

			Element ldapPortElement=new Element(LDAP_PORT_TAG);
			ldapPortElement.setText(m_ldapPort.toString());
			p.addContent(ldapPortElement);
		}
		
		return p;
	}

	public static ProxyLoginMethod loadFromXml(Element p)
	{
		// Accepts either the login-method element itself or a parent that contains it.
		if (!p.getName().equals(LOGIN_METHOD_TAG))
		{
			p=p.getChild(LOGIN_METHOD_TAG);
		}
		
		String loginModuleClassName=p.getChildText(CLASS_NAME_TAG);
		String ldapHost=p.getChildText(LDAP_HOST_TAG);
		String ldapPort=p.getChildText(LDAP_PORT_TAG);
		
		// Without a port the result never reports LDAP, even if a host was present.
		if (ldapPort==null)
		{
			return new ProxyLoginMethod(loginModuleClassName,ldapHost,null);
		}
		// A non-numeric port text makes Integer.parseInt throw NumberFormatException.
		return new ProxyLoginMethod(loginModuleClassName,ldapHost,Integer.parseInt(ldapPort));
	}
	
	private String getDefaultClassName()
	{
		return InfraDbLdapSupportLoginModule.class.getName();
	}

	public boolean isDefault()
	{
		return m_loginModuleClassName.equals(getDefaultClassName());
	}
	
	public void updateToDefault() throws PssInternalException
	{
		m_loginModuleClassName=getDefaultClassName();
		
		// Produces text in the same layout the no-argument constructor parses, so a later read
		// returns the default class name.
		String data="StartPoint{"+m_loginModuleClassName+" required;};";
		new EnhancedFile("./products/i3fp/login/jaas.config").createWithData(data);
	}
}
