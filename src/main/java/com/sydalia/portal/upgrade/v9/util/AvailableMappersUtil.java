package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.upgrade.util.MemoryValueMapper;
import com.sydalia.portal.upgrade.util.ValueMapper;

/**
 * 
 * Holds the value mappers used by the upgrade process.
 * Each mapper is created on first use and can be replaced through its setter.
 * 
 */
public class AvailableMappersUtil
{
	/**
	 * All mappers are static and shared by the whole process, so a mapper set or created here is
	 * seen by every later caller until it is replaced.
	 */
	private static ValueMapper m_userIdMapper = null;
	private static ValueMapper m_companyIdMapper = null;
	private static ValueMapper m_contactIdMapper = null;
	private static ValueMapper m_timeZoneIdMapper = null;
	private static ValueMapper m_userGroupIdMapper = null;
	private static ValueMapper m_accountIdMapper = null;
	private static ValueMapper m_groupIdMapper = null;
	private static ValueMapper m_classNameIdMapper = null;
	private static ValueMapper m_groupTypeMapper = null;
	private static ValueMapper m_layoutPlidMapper = null;
	private static ValueMapper m_permissionIdMapper = null;
	private static ValueMapper m_resourceIdMapper = null;
	private static CodeIdMapper m_codeIdMapper = null;
	private static ValueMapper m_scopeMapper = null;
	private static ClassPKContainerMapper m_classPKContainerMapper = null ;
	private static ValueMapper m_roleIdMapper = null ;	
	private static ValueMapper m_primKeyValueMapper = null ;	
	private static ValueMapper m_layoutSetIdValueMapper = null ;	
	private static ValueMapper m_organizationIdValueMapper = null ;	
	private static ValueMapper m_parentOrganizationIdValueMapper = null ;	
	private static ValueMapper m_regionIdValueMapper = null ;	
	private static ValueMapper m_countryIdValueMapper = null ;	
	
	

	/**
	 * @return the countryIdValueMapper
	 */
	public static ValueMapper getCountryIdValueMapper()
	{
		// The check and the assignment are not synchronized, so two threads calling this at once
		// may each build a mapper and one of them is lost.
		if ( m_countryIdValueMapper == null )
		{
			// Creating a CountryIdMapper may do work in its constructor, so the first call can be
			// slower than the following ones.
			m_countryIdValueMapper = new CountryIdMapper() ;
		}
		return m_countryIdValueMapper;
	}

	/**
	 * @param countryIdValueMapper the countryIdValueMapper to set
	 */
	public static void setCountryIdValueMapper( ValueMapper countryIdValueMapper )
	{
		// Passing null makes the next getter call build a fresh CountryIdMapper, which drops any
		// mappings held by the old one.
		m_countryIdValueMapper = countryIdValueMapper;
	}

	/**
	 * @return the regionIdValueMapper
	 */
	public static ValueMapper getRegionIdValueMapper()
	{
		if ( m_regionIdValueMapper == null )
		{
			m_regionIdValueMapper = new RegionIdMapper() ;
		}
		return m_regionIdValueMapper;
	}

	/**
	 * @param regionIdValueMapper the regionIdValueMapper to set
	 */
	public static void setRegionIdValueMapper( ValueMapper regionIdValueMapper )
	{
		m_regionIdValueMapper = regionIdValueMapper;
	}

	/**
	 * @return the parentOrganizationIdValueMapper
	 */
	public static ValueMapper getParentOrganizationIdValueMapper()
	{
		if ( m_parentOrganizationIdValueMapper == null )
		{
			// A plain MemoryValueMapper starts empty, so parent organization ids resolve only
			// after something has mapped them.
			m_parentOrganizationIdValueMapper = new MemoryValueMapper() ;
		}
		return m_parentOrganizationIdValueMapper;
	}

	/**
	 * @param parentOrganizationIdValueMapper the parentOrganizationIdValueMapper to set
	 */
	public static void setParentOrganizationIdValueMapper( ValueMapper parentOrganizationIdValueMapper )
	{
		m_parentOrganizationIdValueMapper = parentOrganizationIdValueMapper;
	}

	/**
	 * @return the organizationIdValueMapper
	 */
	public static ValueMapper getOrganizationIdValueMapper()
	{
		if ( m_organizationIdValueMapper == null )
		{
			// This mapper is also handed to ClassPKContainerMapper for both the Location and the
			// Organization containers, so both share one set of organization id mappings.
			m_organizationIdValueMapper = new MemoryValueMapper() ;
		}
		
		return m_organizationIdValueMapper;
	}

	/**
	 * @param organizationIdValueMapper the organizationIdValueMapper to set
	 */
	public static void setOrganizationIdValueMapper( ValueMapper organizationIdValueMapper )
	{
		m_organizationIdValueMapper = organizationIdValueMapper;
	}

	/**
	 * @return the primKeyValueMapper
	 */
	public static ValueMapper getPrimKeyValueMapper()
	{
		if ( m_primKeyValueMapper == null )
		{
			m_primKeyValueMapper = new PrimKeyValueMapper() ;
		}
	
		return m_primKeyValueMapper;
	}

	/**
	 * @param primKeyValueMapper the primKeyValueMapper to set
	 */
	public static void setPrimKeyValueMapper( ValueMapper primKeyValueMapper )
	{
		m_primKeyValueMapper = primKeyValueMapper;
	}

	/**
	 * @return the classPKContainerMapper
	 */
	public static ClassPKContainerMapper getClassPKContainerMapper()
	{
		if ( m_classPKContainerMapper == null )
		{
			// ClassPKContainerMapper keeps its containers in a static map, so a new instance here
			// reuses containers built by an earlier instance.
			m_classPKContainerMapper = new ClassPKContainerMapper() ;
		}
		
		return m_classPKContainerMapper;
	}

	/**
	 * @param classPKContainerMapper the classPKContainerMapper to set
	 */
	public static void setClassPKContainerMapper( ClassPKContainerMapper classPKContainerMapper )
	{
		m_classPKContainerMapper = classPKContainerMapper;
	}

	/**
	 * @return the scopeMapper
	 */
	public static ValueMapper getScopeMapper()
	{
		if ( m_scopeMapper == null )
		{
			m_scopeMapper = new ScopeValueMapper() ;
		}
		return m_scopeMapper;
	}

	/**
	 * @param scopeMapper the scopeMapper to set
	 */
	public static void setScopeMapper( ValueMapper scopeMapper )
	{
		m_scopeMapper = scopeMapper;
	}

	/**
	 * @return the userIdMapper
	 */
	public static ValueMapper getUserIdMapper()
	{
		if ( m_userIdMapper == null )
		{
			// UserIdMapper is built on first use; a setter called before this point decides which
			// mapper the upgrade uses.
			m_userIdMapper = new UserIdMapper();
		}
		return m_userIdMapper;
	}

	/**
	 * @param userIdMapper the userIdMapper to set
	 */
	public static void setUserIdMapper( ValueMapper userIdMapper )
	{
		AvailableMappersUtil.m_userIdMapper = userIdMapper;
	}
	
	/**
	 * @return the groupIdMapper
	 */
	public static ValueMapper getGroupIdMapper()
	{
		if ( m_groupIdMapper == null )
		{
			// The group id mapper is shared by the Group and the Layout containers in
			// ClassPKContainerMapper.
			m_groupIdMapper = new GroupIdMapper();
		}
		return m_groupIdMapper;
	}

	/**
	 * @param groupIdMapper the groupIdMapper to set
	 */
	public static void setGroupIdMapper( ValueMapper groupIdMapper )
	{
		AvailableMappersUtil.m_groupIdMapper = groupIdMapper;
	}

	/**
	 * @return the accountIdMapper
	 */
	public static ValueMapper getAccountIdMapper()
	{
		if ( m_accountIdMapper == null )
		{
			// Account ids are kept only in memory; nothing is loaded up front, so mappings exist
			// only for values mapped during this run.
			m_accountIdMapper = new MemoryValueMapper();
		}
		return m_accountIdMapper;
	}

	/**
	 * @param accountIdMapper the accountIdMapper to set
	 */
	public static void setAccountIdMapper( ValueMapper accountIdMapper )
	{
		AvailableMappersUtil.m_accountIdMapper = accountIdMapper;
	}

	/**
	 * @return the userGroupIdMapper
	 */
	public static ValueMapper getUserGroupIdMapper()
	{
		if ( m_userGroupIdMapper == null )
		{
			m_userGroupIdMapper = new MemoryValueMapper();
		}
		return m_userGroupIdMapper;
	}

	/**
	 * @param userGroupIdMapper the userGroupIdMapper to set
	 */
	public static void setUserGroupIdMapper( ValueMapper userGroupIdMapper )
	{
		AvailableMappersUtil.m_userGroupIdMapper = userGroupIdMapper;
	}

	/**
	 * @return the companyIdMapper
	 */
	public static ValueMapper getCompanyIdMapper()
	{
		if ( m_companyIdMapper == null )
		{
			m_companyIdMapper = new CompanyIdMapper();
		}
		return m_companyIdMapper;
	}

	/**
	 * @param companyIdMapper the companyIdMapper to set
	 */
	public static void setCompanyIdMapper( ValueMapper companyIdMapper )
	{
		AvailableMappersUtil.m_companyIdMapper = companyIdMapper;
	}
	
	/**
	 * @return the contactIdMapper
	 */
	public static ValueMapper getContactIdMapper()
	{
		if ( m_contactIdMapper == null )
		{
			m_contactIdMapper = new MemoryValueMapper();
		}
		return m_contactIdMapper;
	}

	/**
	 * @param contactIdMapper the contactIdMapper to set
	 */
	public static void setContactIdMapper( ValueMapper contactIdMapper )
	{
		AvailableMappersUtil.m_contactIdMapper = contactIdMapper;
	}

	/**
	 * @return the timeZoneIdMapper
	 */
	public static ValueMapper getTimeZoneIdMapper()
	{
		if ( m_timeZoneIdMapper == null )
		{
			m_timeZoneIdMapper = new TimeZoneIdMapper();
		}
		return m_timeZoneIdMapper;
	}

	/**
	 * @param timeZoneIdMapper the timeZoneIdMapper to set
	 */
	public static void setTimeZoneIdMapper( ValueMapper timeZoneIdMapper )
	{
		AvailableMappersUtil.m_timeZoneIdMapper = timeZoneIdMapper;
	}
	
	/**
	 * @return the classNameIdMapper
	 */
	public static ValueMapper getClassNameIdMapper()
	{
		if ( m_classNameIdMapper == null )
		{
			// Building a ClassNameIdMapper reads the whole classname_ table at once, so the first
			// call opens a database connection.
			m_classNameIdMapper = new ClassNameIdMapper();
		}
		return m_classNameIdMapper;
	}

	/**
	 * @param classNameIdMapper the classNameIdMapper to set
	 */
	public static void setClassNameIdMapper( ValueMapper classNameIdMapper )
	{
		AvailableMappersUtil.m_classNameIdMapper = classNameIdMapper;
	}

	/**
	 * @return the codeIdMapper
	 */
	public static CodeIdMapper getCodeIdMapper()
	{
		if ( m_codeIdMapper == null )
		{
			// Building a CodeIdMapper reads the resourcecode table at once; its codeIds decide
			// what isNewCodeId reports.
			m_codeIdMapper = new CodeIdMapper();
		}
		return m_codeIdMapper;
	}

	/**
	 * @param codeIdMapper the codeIdMapper to set
	 */
	public static void setCodeIdMapper(CodeIdMapper codeIdMapper)
	{
		AvailableMappersUtil.m_codeIdMapper = codeIdMapper;
	}

	/**
	 * @return the groupTypeMapper
	 */
	public static ValueMapper getGroupTypeMapper()
	{
		if ( m_groupTypeMapper == null )
		{
			m_groupTypeMapper = new GroupTypeMapper();
		}
		return m_groupTypeMapper;
	}

	/**
	 * @param groupTypeMapper the groupTypeMapper to set
	 */
	public static void setGroupTypeMapper(ValueMapper groupTypeMapper)
	{
		AvailableMappersUtil.m_groupTypeMapper = groupTypeMapper;
	}

	/**
	 * @return the layoutPlidMapper
	 */
	public static ValueMapper getLayoutPlidMapper()
	{
		if ( m_layoutPlidMapper == null )
		{
			m_layoutPlidMapper = new MemoryValueMapper();
		}
		return m_layoutPlidMapper;
	}

	/**
	 * @param layoutPlidMapper the layoutPlidMapper to set
	 */
	public static void setLayoutPlidMapper( ValueMapper layoutPlidMapper )
	{
		// Setting a new mapper drops every layout plid mapping held by the previous one.
		AvailableMappersUtil.m_layoutPlidMapper = layoutPlidMapper;
	}

	/**
	 * @return the permissionIdMapper
	 */
	public static ValueMapper getPermissionIdMapper()
	{
		if ( m_permissionIdMapper == null )
		{
			m_permissionIdMapper = new MemoryValueMapper();
		}
		return m_permissionIdMapper;
	}

	/**
	 * @param permissionIdMapper the permissionIdMapper to set
	 */
	public static void setPermissionIdMapper( ValueMapper permissionIdMapper )
	{
		AvailableMappersUtil.m_permissionIdMapper = permissionIdMapper;
	}

	/**
	 * @return the resourceIdMapper
	 */
	public static ValueMapper getResourceIdMapper()
	{
		if ( m_resourceIdMapper == null )
		{
			m_resourceIdMapper = new MemoryValueMapper();
		}
		return m_resourceIdMapper;
	}

	/**
	 * @param resourceIdMapper the resourceIdMapper to set
	 */
	public static void setResourceIdMapper( ValueMapper resourceIdMapper )
	{
		AvailableMappersUtil.m_resourceIdMapper = resourceIdMapper;
	}

	/**
	 * @return the roleIdMapper
	 */
	public static ValueMapper getRoleIdMapper()
	{
		if ( m_roleIdMapper == null )
		{
			m_roleIdMapper = new RoleIdMapper();
		}
		return m_roleIdMapper;
	}

	/**
	 * @param roleIdMapper the roleIdMapper to set
	 */
	public static void setRoleIdMapper( ValueMapper roleIdMapper )
	{
		AvailableMappersUtil.m_roleIdMapper = roleIdMapper;
	}
	
	/**
	 * @return the layoutSetIdMapper
	 */
	public static ValueMapper getLayoutSetIdMapper()
	{
		if ( m_layoutSetIdValueMapper == null )
		{
			// The field is named differently from its getter and setter, but they all read and
			// write the same mapper.
			m_layoutSetIdValueMapper = new MemoryValueMapper();
		}
		return m_layoutSetIdValueMapper;
	}

	/**
	 * @param layoutSetIdMapper the layoutSetIdMapper to set
	 */
	public static void setLayoutSetIdMapper( ValueMapper layoutSetIdMapper )
	{
		AvailableMappersUtil.m_layoutSetIdValueMapper = layoutSetIdMapper;
	}
}
