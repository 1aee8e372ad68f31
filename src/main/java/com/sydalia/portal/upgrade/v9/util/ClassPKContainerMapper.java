package com.sydalia.portal.upgrade.v9.util;

import com.sydalia.portal.upgrade.util.UnmappedValueException;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class gets a classNameId and returns a classPKContainer (a container which holds all the information about CLASS PK preparation). 
 *
 */
public class ClassPKContainerMapper {
	/**
	 * The map is static, so every ClassPKContainerMapper instance shares the containers built by
	 * the first one.
	 */
	private static Map<Long,ClassPKContainer> m_classPKContainers = null;

	/**
	 * Default constructor for container mapper.
	 */
	public ClassPKContainerMapper() {
		// The map is assigned before init runs, so if init fails, later constructors see a
		// non-null map and never try again.
		if (m_classPKContainers == null) {
			m_classPKContainers = new HashMap<Long,ClassPKContainer>();
			try {
				// A failure partway leaves only the containers put before it; lookups for the rest
				// throw UnmappedValueException.
				init();
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Method to return specific container.
	 * 
	 * @param classNameId - className primary key.
	 * @return - a container which holds all the information about CLASS PK preparation
	 * @throws Exception
	 */
	public ClassPKContainer getClassPKContainer(Long classNameId) throws Exception
	{
		ClassPKContainer value   = m_classPKContainers.get(classNameId);
		if (value == null )
		{
			// The message carries only the id, which is "null" if the caller passed null.
			throw new UnmappedValueException(String.valueOf( classNameId)) ;
		}		
		return value ;	
	}
	
	/**
	 * Method to return specific container.
	 * 
	 * @param className - the class type.
	 * @return - a container which holds all the information about CLASS PK preparation.
	 * @throws Exception
	 */
	public ClassPKContainer getClassPKContainer(String className) throws Exception
	{
		ValueMapper classNameIdMapper = AvailableMappersUtil.getClassNameIdMapper();	
		// An unknown class name fails inside the class name lookup before any container is looked
		// at.
		Long classNameId = (Long)classNameIdMapper.getNewValue(className);
		return getClassPKContainer(classNameId);
	}
	
	/**
	 * Initialization method.
	 * Initialize the containers for the supported classes.
	 * 
	 * @throws Exception
	 */
	private void init() throws Exception {
		
		ValueMapper classNameIdMapper = AvailableMappersUtil.getClassNameIdMapper();		
		
		//container for group class pk
		Long groupClassNameId = (Long)classNameIdMapper.getNewValue("com.liferay.portal.model.Group");
		ValueMapper groupValueMapper =  AvailableMappersUtil.getGroupIdMapper();
		ValueGenerator groupIdGenerator = new CounterKeyGenerator();
		// Each class gets its own CounterKeyGenerator and false for isLong.
		m_classPKContainers.put(groupClassNameId, new ClassPKContainer(groupValueMapper,groupIdGenerator,false));
		
		//container for layout class pk
		Long layoutClassNameId = (Long)classNameIdMapper.getNewValue("com.liferay.portal.model.Layout");
		// Layout uses the group id mapper rather than a layout mapper, so layout and group keys
		// share one mapping.
		ValueMapper layoutValueMapper =  AvailableMappersUtil.getGroupIdMapper();
		ValueGenerator layoutIdGenerator = new CounterKeyGenerator();
		m_classPKContainers.put(layoutClassNameId, new ClassPKContainer(layoutValueMapper,layoutIdGenerator,false));
		
		
		//container for location class pk
		Long locationClassNameId = (Long) classNameIdMapper.getNewValue("com.liferay.portal.model.Location");
		ValueMapper locationValueMapper =  AvailableMappersUtil.getOrganizationIdValueMapper();
		ValueGenerator locationIdGenerator = new CounterKeyGenerator();
		m_classPKContainers.put(locationClassNameId, new ClassPKContainer(locationValueMapper,locationIdGenerator,false));

		//container for organization class pk
		Long organizationClassNameId = (Long) classNameIdMapper.getNewValue("com.liferay.portal.model.Organization");
		ValueMapper organizationIdValueMapper =  AvailableMappersUtil.getOrganizationIdValueMapper();
		ValueGenerator organizationIdGenerator = new CounterKeyGenerator();
		m_classPKContainers.put(organizationClassNameId, new ClassPKContainer(organizationIdValueMapper,organizationIdGenerator,false));
		
		//container for role class pk
		Long roleClassNameId = (Long) classNameIdMapper.getNewValue("com.liferay.portal.model.Role");
		ValueMapper roleValueMapper =  AvailableMappersUtil.getRoleIdMapper();
		ValueGenerator roleIdGenerator = new CounterKeyGenerator();
		m_classPKContainers.put(roleClassNameId, new ClassPKContainer(roleValueMapper,roleIdGenerator,false));
	
		//container for user class pk
		Long userClassNameId = (Long) classNameIdMapper.getNewValue("com.liferay.portal.model.User");
		ValueMapper userValueMapper =  AvailableMappersUtil.getUserIdMapper();
		ValueGenerator userIdGenerator = new CounterKeyGenerator();
		m_classPKContainers.put(userClassNameId, new ClassPKContainer(userValueMapper,userIdGenerator,false));

		//container for usergroup class pk
		Long userGroupClassNameId = (Long) classNameIdMapper.getNewValue("com.liferay.portal.model.UserGroup");
		ValueMapper userGroupValueMapper =  AvailableMappersUtil.getUserGroupIdMapper();
		ValueGenerator userGroupIdGenerator = new CounterKeyGenerator();
		m_classPKContainers.put(userGroupClassNameId, new ClassPKContainer(userGroupValueMapper,userGroupIdGenerator,false));
	
	}

}
