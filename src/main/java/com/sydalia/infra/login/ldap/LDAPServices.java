package com.sydalia.infra.login.ldap;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.I3Registry;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Access to the LDAP directory configured under /registry/products/infrastructure/login/ldap/,
 * through the JDK's JNDI LDAP provider.
 * <br>The settings are read from the registry once and kept until clearCache is called.
 * <br>Authentication binds with the given user and password. Management (reading users and
 * groups) binds with the configured bind-dn and bind-password (encrypted with I3Encrypt).
 * <br>Attribute maps are keyed by attribute name ignoring case, as LDAP attribute names are.
 */
public class LDAPServices
{
	private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	private static final String USE_LDAP_AUTHENTICATION   = I3Registry.LDAP + "use-ldap-authentication";
	private static final String USE_LDAP_MANAGEMENT       = I3Registry.LDAP + "use-ldap-management";
	private static final String USE_CASE_SENSITIVE        = I3Registry.LDAP + "use-case-sensitive";
	private static final String USE_CLIENT_AUTHENTICATION = I3Registry.LDAP + "use-client-authentication";
	private static final String HOST                      = I3Registry.LDAP + "host";
	private static final String PORT                      = I3Registry.LDAP + "port";
	private static final String BIND_DN                   = I3Registry.LDAP + "bind-dn";
	private static final String BIND_PASSWORD             = I3Registry.LDAP + "bind-password";
	private static final String USERS_OBJECT_CLASS        = I3Registry.LDAP + "users-object-class";
	private static final String USER_LOGIN_ATTRIBUTE      = I3Registry.LDAP + "user-login-attribute";
	private static final String USERS_NAME_ATTRIBUTE      = I3Registry.LDAP + "users-name-attribute";
	private static final String USERS_DN_ATTRIBUTE        = I3Registry.LDAP + "users-dn-attribute";
	private static final String GROUPS_OBJECT_CLASS       = I3Registry.LDAP + "groups-object-class";
	private static final String GROUPS_NAME_ATTRIBUTE     = I3Registry.LDAP + "groups-name-attribute";
	private static final String GROUPS_MEMBERS_ATTRIBUTE  = I3Registry.LDAP + "groups-members-attribute";

	private static LDAPServices m_managementInstance = null;
	private static LDAPServices m_authenticationInstance = null;

	private String m_host;
	private int m_port;
	private boolean m_management;
	private String m_bindDn;
	private String m_bindPassword;
	private String m_usersObjectClass;
	private String m_userLoginAttribute;
	private String m_usersNameAttribute;
	private String m_usersDnAttribute;
	private String m_groupsObjectClass;
	private String m_groupsNameAttribute;
	private String m_groupsMembersAttribute;

	/**
	 * @param management true to load the settings used to read users and groups as well; false
	 * loads only what authentication needs (host and port).
	 */
	private LDAPServices(boolean management) throws PssInternalException
	{
		m_host = QuickRegistry.getValueMadatory(HOST);
		m_port = QuickRegistry.getValueInt(PORT);
		m_management = management;
		if (!management)
		{
			return;
		}
		m_bindDn = QuickRegistry.getValueMadatory(BIND_DN);
		m_bindPassword = new I3Encrypt().decrypt(QuickRegistry.getValueMadatory(BIND_PASSWORD));
		m_usersObjectClass = QuickRegistry.getValueMadatory(USERS_OBJECT_CLASS);
		m_userLoginAttribute = QuickRegistry.getValueMadatory(USER_LOGIN_ATTRIBUTE);
		m_usersNameAttribute = QuickRegistry.getValueMadatory(USERS_NAME_ATTRIBUTE);
		m_usersDnAttribute = QuickRegistry.getValueMadatory(USERS_DN_ATTRIBUTE);
		m_groupsObjectClass = QuickRegistry.getValueMadatory(GROUPS_OBJECT_CLASS);
		m_groupsNameAttribute = QuickRegistry.getValueMadatory(GROUPS_NAME_ATTRIBUTE);
		m_groupsMembersAttribute = QuickRegistry.getValueMadatory(GROUPS_MEMBERS_ATTRIBUTE);
	}

	/**
	 * The instance used to read users and groups (all settings loaded).
	 */
	public static LDAPServices getInstance() throws PssInternalException
	{
		return getInstance(true);
	}

	public static synchronized LDAPServices getInstance(boolean management) throws PssInternalException
	{
		if (management)
		{
			if (m_managementInstance == null)
			{
				m_managementInstance = new LDAPServices(true);
			}
			return m_managementInstance;
		}
		if (m_authenticationInstance == null)
		{
			m_authenticationInstance = new LDAPServices(false);
		}
		return m_authenticationInstance;
	}

	/**
	 * Drops the loaded settings, so the next call reads the registry again.
	 */
	public static synchronized void clearCache()
	{
		m_managementInstance = null;
		m_authenticationInstance = null;
	}

	public static boolean isUsingLDAPAuthentication() throws PssInternalException
	{
		return QuickRegistry.getValueBooleanWithDefault(USE_LDAP_AUTHENTICATION, false);
	}

	/**
	 * Users and roles are managed in LDAP only when LDAP authentication is used as well.
	 */
	public static boolean isUsingLDAPManagment() throws PssInternalException
	{
		return isUsingLDAPAuthentication() && QuickRegistry.getValueBooleanWithDefault(USE_LDAP_MANAGEMENT, false);
	}

	public static boolean isUseCaseSensitive() throws PssInternalException
	{
		return QuickRegistry.getValueBooleanWithDefault(USE_CASE_SENSITIVE, false);
	}

	public static boolean isUseClientAuthentication() throws PssInternalException
	{
		return QuickRegistry.getValueBooleanWithDefault(USE_CLIENT_AUTHENTICATION, false);
	}

	public static String getLdapHost() throws PssInternalException
	{
		return getInstance(false).m_host;
	}

	public static Integer getLdapPort() throws PssInternalException
	{
		return getInstance(false).m_port;
	}

	public static String getLdapUsersObjectClass() throws PssInternalException
	{
		return getInstance().m_usersObjectClass;
	}

	public static String getLdapUserLoginAttribute() throws PssInternalException
	{
		return getInstance().m_userLoginAttribute;
	}

	public static String getLdapUsersNameAttribute() throws PssInternalException
	{
		return getInstance().m_usersNameAttribute;
	}

	public static String getLdapUsersDnAttribute() throws PssInternalException
	{
		return getInstance().m_usersDnAttribute;
	}

	public static String getLdapGroupsObjectClass() throws PssInternalException
	{
		return getInstance().m_groupsObjectClass;
	}

	public static String getLdapGroupsNameAttribute() throws PssInternalException
	{
		return getInstance().m_groupsNameAttribute;
	}

	public static String getLdapGroupsMembersAttribute() throws PssInternalException
	{
		return getInstance().m_groupsMembersAttribute;
	}

	/**
	 * Binds to the directory as the given user. A wrong user or password gives false; an empty
	 * password gives false too, since LDAP servers accept it as an anonymous bind.
	 */
	public boolean authenticate(String userName, String password) throws PssInternalException
	{
		if (password == null || password.length() == 0)
		{
			LdapLogger.getLogger().fine("LDAP authentication of '" + userName + "' refused, empty password");
			return false;
		}
		try
		{
			DirContext context = connect(userName, password);
			context.close();
			return true;
		}
		catch (AuthenticationException e)
		{
			LdapLogger.getLogger().fine("LDAP authentication of '" + userName + "' failed - " + e.getMessage());
			return false;
		}
		catch (NamingException e)
		{
			throw new InfraException(e, "failed connecting to LDAP server '" + m_host + ":" + m_port + "'");
		}
	}

	/**
	 * All attributes of the entry with the given DN.
	 */
	public static Map<String, List<Object>> getAttributesMap(String dn) throws PssInternalException
	{
		LDAPServices services = getInstance();
		DirContext context = services.connectForManagement();
		try
		{
			return toMap(context.getAttributes(dn));
		}
		catch (NamingException e)
		{
			throw new InfraException(e, "failed reading LDAP entry '" + dn + "'");
		}
		finally
		{
			close(context);
		}
	}

	/**
	 * The entries under rootDn (whole subtree) whose filterAttribute equals filterValue, each with
	 * the requested attributes. An entry that does not carry the users DN attribute gets its full
	 * DN under that name.
	 */
	public static List<Map<String, List<Object>>> listObjects(String rootDn, String[] attributes, String filterAttribute, String filterValue)
			throws PssInternalException
	{
		LDAPServices services = getInstance();
		List<Map<String, List<Object>>> objects = new ArrayList<Map<String, List<Object>>>();
		DirContext context = services.connectForManagement();
		try
		{
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			controls.setReturningAttributes(attributes);
			NamingEnumeration<SearchResult> results = context.search(rootDn, "(" + filterAttribute + "={0})", new Object[] { filterValue }, controls);
			while (results.hasMore())
			{
				SearchResult result = results.next();
				Map<String, List<Object>> object = toMap(result.getAttributes());
				if (!object.containsKey(services.m_usersDnAttribute))
				{
					List<Object> dn = new ArrayList<Object>();
					dn.add(result.getNameInNamespace());
					object.put(services.m_usersDnAttribute, dn);
				}
				objects.add(object);
			}
			results.close();
		}
		catch (NamingException e)
		{
			throw new InfraException(e, "failed listing LDAP entries under '" + rootDn + "'");
		}
		finally
		{
			close(context);
		}
		return objects;
	}

	public static String getStringAtttribute(Map<String, List<Object>> attributes, String attributeName) throws PssInternalException
	{
		return getStringAtttribute(attributes, attributeName, false);
	}

	/**
	 * The attribute's values joined by commas (one value for single valued attributes); null when
	 * the attribute is missing and not mandatory.
	 */
	public static String getStringAtttribute(Map<String, List<Object>> attributes, String attributeName, boolean mandatory)
			throws PssInternalException
	{
		List<Object> values = getListAtttribute(attributes, attributeName, mandatory);
		if (values == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (Object value : values)
		{
			if (sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * The attribute's values; null when the attribute is missing or empty and not mandatory.
	 */
	public static List<Object> getListAtttribute(Map<String, List<Object>> attributes, String attributeName, boolean mandatory)
			throws PssInternalException
	{
		List<Object> values = attributes.get(attributeName);
		if (values == null || values.isEmpty())
		{
			if (mandatory)
			{
				InfraException e = new InfraException(null, "LDAP attribute '" + attributeName + "' is missing");
				e.setParameter("attribute", attributeName);
				throw e;
			}
			return null;
		}
		return values;
	}

	private DirContext connectForManagement() throws PssInternalException
	{
		try
		{
			return connect(m_bindDn, m_bindPassword);
		}
		catch (NamingException e)
		{
			throw new InfraException(e, "failed connecting to LDAP server '" + m_host + ":" + m_port + "' as '" + m_bindDn + "'");
		}
	}

	private DirContext connect(String principal, String password) throws NamingException
	{
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		environment.put(Context.PROVIDER_URL, "ldap://" + m_host + ":" + m_port);
		environment.put(Context.SECURITY_AUTHENTICATION, "simple");
		environment.put(Context.SECURITY_PRINCIPAL, principal);
		environment.put(Context.SECURITY_CREDENTIALS, password);
		return new InitialDirContext(environment);
	}

	private static Map<String, List<Object>> toMap(Attributes attributes) throws NamingException
	{
		Map<String, List<Object>> map = new TreeMap<String, List<Object>>(String.CASE_INSENSITIVE_ORDER);
		NamingEnumeration<? extends Attribute> all = attributes.getAll();
		while (all.hasMore())
		{
			Attribute attribute = all.next();
			List<Object> values = new ArrayList<Object>();
			NamingEnumeration<?> attributeValues = attribute.getAll();
			while (attributeValues.hasMore())
			{
				values.add(attributeValues.next());
			}
			map.put(attribute.getID(), values);
		}
		return map;
	}

	private static void close(DirContext context)
	{
		try
		{
			context.close();
		}
		catch (NamingException e)
		{
			LdapLogger.getLogger().finer("failed closing LDAP connection - " + e.getMessage());
		}
	}
}
