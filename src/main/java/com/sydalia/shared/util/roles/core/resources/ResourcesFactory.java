/*
 * Keeps a registry that maps five resource type ids to their ResourceType objects, with one
 * registry for the main thread and another for every other thread. Each static entry point first
 * selects the registry through the synchronized getInstance, then either looks up a type by its
 * upper-cased id, clears every type's cache, loads every type, or returns a copy of all types.
 * Lookups can fail hard or return null, depending on the mandatory flag.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashMap;
import java.util.LinkedList;

public class ResourcesFactory
{
	/**
	 * Each registry is created lazily inside the synchronized getInstance, the first time a thread
	 * of that kind asks for it.
	 */
	private volatile static ResourcesFactory m_instanceMain = null;
	private volatile static ResourcesFactory m_instanceProxy = null;

	/**
	 * The keys are upper-case and match the type strings the Resource subclasses pass to their
	 * constructors, such as "PROXY", "TECHNOLOGY" and "INSTANCE".
	 */
	private HashMap<String, ResourceType> m_reosurcesTypes = new HashMap<String, ResourceType>();

	private ResourcesFactory()
	{
		m_reosurcesTypes.put("PROXY", ResourceTypeProxy.getInstance());
		m_reosurcesTypes.put("TECHNOLOGY", ResourceTypeTechnology.getInstance());
		m_reosurcesTypes.put("ENVIRONMENT", ResourceTypeEnvironment.getInstance());
		m_reosurcesTypes.put("APPTIER", ResourceTypeApptier.getInstance());
		m_reosurcesTypes.put("INSTANCE", ResourceTypeInstance.getInstance());
	}

	/*
	 * Returns the instance for the current thread kind (main or proxy)
	 */
	private synchronized static ResourcesFactory getInstance() throws PssInternalException
	{
		if (MainThread.isMainThread())
		{
			if (m_instanceMain == null)
			{
				m_instanceMain = new ResourcesFactory();
			}

			return m_instanceMain;
		}
		else
		{
			if (m_instanceProxy == null)
			{
				m_instanceProxy = new ResourcesFactory();
			}

			return m_instanceProxy;
		}
	}

	public static void clearCache() throws PssInternalException
	{
		// Only the registry for the caller's thread kind is used, and every type it holds clears
		// its own cache.
		getInstance().clearResourcesCache();
	}

	private void clearResourcesCache() throws PssInternalException
	{
		for (ResourceType resourceType : m_reosurcesTypes.values())
		{
			resourceType.clearCache();
		}
	}

	public static ResourceType produce(String resourceTypeId, boolean mandatory) throws PssInternalException
	{
		return getInstance().getResourceType(resourceTypeId, mandatory);
	}

	public static ResourceType produce(String resourceTypeId) throws PssInternalException
	{
		return getInstance().getResourceType(resourceTypeId, true);
	}
	
	/**
	 * The type lookup is mandatory, so an unknown type id throws before resourceId is passed to
	 * getResourceById.
	 */
	public static Resource<?> produce(String resourceTypeId, String resourceId) throws PssInternalException
	{
		ResourceType resourceType = produce(resourceTypeId);
		
		return resourceType.getResourceById(resourceId);
	}
	
	private ResourceType getResourceType(String resourceTypeId, boolean mandatory) throws PssInternalException
	{
		// The id is upper-cased before lookup, so "proxy" and "Proxy" both resolve to the "PROXY"
		// entry.
		final ResourceType resourceType = m_reosurcesTypes.get(EnhancedString.upper(resourceTypeId));

		if (resourceType != null)
			return resourceType;

		// An unknown id throws an InfraException carrying the bad id as its "resource-type"
		// parameter when mandatory is set; otherwise the caller gets null.
		if (mandatory)
		{
			InfraException e = new InfraException(17857, "invalid resource type '" + resourceTypeId + "'");
			e.setParameter("resource-type", resourceTypeId);
			throw e;
		}

		return null;
	}

	/*
	 * Return all resource types as a linked list.
	 */
	public static LinkedList<ResourceType> getAllResourceTypes() throws PssInternalException
	{
		// A new list is returned so that callers cannot change the registry; its order follows the
		// HashMap and is not fixed.
		return new LinkedList<ResourceType>(getInstance().m_reosurcesTypes.values());
	}

	public static void load() throws PssInternalException
	{
		// Every type in the current thread kind's registry is asked to load.
		for (ResourceType resourcetype : getInstance().m_reosurcesTypes.values())
		{
			resourcetype.load();
		}
	}

}
