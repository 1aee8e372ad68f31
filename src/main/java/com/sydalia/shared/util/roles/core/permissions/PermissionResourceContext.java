/*
 * Describes where a permission applies as five positional identifiers (proxy, technology,
 * environment, apptier, instance), written as a dot-separated key such as "*.*.*.*.*". Each
 * position holds a concrete value or one of the markers "*", "?" or "-", and the key string is the
 * object's identity for equality, hashing and cloning. The class resolves a context to its most
 * specific Resource and compares contexts position by position. It decides whether a context
 * applies to, or delegates to, a resource or another context, and it builds a full context for a
 * resource with every other position set to "*".
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.roles.core.resources.ResourceAny;
import com.sydalia.shared.util.roles.core.resources.ResourceProxy;
import com.sydalia.shared.util.roles.core.resources.ResourceTechnology;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeProxy;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.util.LinkedList;
import java.util.StringTokenizer;

public class PermissionResourceContext 
{
	private static final String NO_RESOURCES            = "-.-.-.-.-";
	public static final String ALL_RESOURCES            = "*.*.*.*.*";
	public static final String ANY_RESOURCES            = "?.?.?.?.?";
	public static final String NO_PERMISSION				   = "-";
	public static final String ALL_PERMITTED				   = "*";
	public static final String ANY_PERMITTED				   = "?";
	public static final String CONTEXT_DELIMITER = "."; 						
	
	/**
	 * Each position is paired with its ResourceType, which getIdentifierByType uses to pick the
	 * position.
	 */
	private Identifier m_proxyIdentifier;
	private Identifier m_technologyIdentifier;
	private Identifier m_environmentIdentifier;
	private Identifier m_apptierIdentifier;
	private Identifier m_instanceIdentifier;
	
	public PermissionResourceContext(String resourceContextString)
	{
		parseResourceConextString(resourceContextString);
	}
	
	/**
	 * The values are stored unparsed, so a value containing a dot produces a key that splits
	 * differently when it is re-read, for example by cloneContext.
	 */
	public PermissionResourceContext(String proxyContext, String technologyContext, String environmentContext, String apptierContext, String instanceContext) 
	{
		m_proxyIdentifier = new Identifier(ResourceTypeProxy.getInstance(), proxyContext);
		m_technologyIdentifier = new Identifier(ResourceTypeTechnology.getInstance(), technologyContext);
		m_environmentIdentifier = new Identifier(ResourceTypeEnvironment.getInstance(), environmentContext);
		m_apptierIdentifier = new Identifier(ResourceTypeApptier.getInstance(), apptierContext);
		m_instanceIdentifier = new Identifier(ResourceTypeInstance.getInstance(), instanceContext);
	}
	
	private void parseResourceConextString(String resourceContextString) 
	{
		// Null or empty input becomes "-.-.-.-.-".
		if((resourceContextString==null) || (resourceContextString.equals("")))
			resourceContextString = NO_RESOURCES;

		// StringTokenizer skips empty tokens and nextToken throws NoSuchElementException when
		// tokens run out, so "1..2.3.4", or any string with fewer than five tokens, fails; tokens
		// beyond the fifth are ignored.
		StringTokenizer resourceContextTokenizer = new StringTokenizer(resourceContextString,CONTEXT_DELIMITER);
		m_proxyIdentifier = new Identifier(ResourceTypeProxy.getInstance(), resourceContextTokenizer.nextToken());
		m_technologyIdentifier = new Identifier(ResourceTypeTechnology.getInstance(), resourceContextTokenizer.nextToken());
		m_environmentIdentifier = new Identifier(ResourceTypeEnvironment.getInstance(), resourceContextTokenizer.nextToken());
		m_apptierIdentifier = new Identifier(ResourceTypeApptier.getInstance(), resourceContextTokenizer.nextToken());
		m_instanceIdentifier = new Identifier(ResourceTypeInstance.getInstance(), resourceContextTokenizer.nextToken());
	}

	/**
	 * The key is rebuilt from the current values on each call, always in
	 * proxy.technology.environment.apptier.instance order, so the setters change equality, hash
	 * and clones; proxy "4" with every other position "*" gives "4.*.*.*.*".
	 */
	public String getKey() 
	{
		return getProxyContext() +
			   CONTEXT_DELIMITER + getTechnologyCodeContext() +
			   CONTEXT_DELIMITER + getEnvironmentNameContext() +
			   CONTEXT_DELIMITER + getApptierContextValue() + 
			   CONTEXT_DELIMITER + getInstanceIdContext();
	}

	public String getProxyContext() 
	{
		return m_proxyIdentifier.getValue();
	}
	
    public String getEnvironmentNameContext()
	{
		return m_environmentIdentifier.getValue();
	}
    
    public String getTechnologyCodeContext()
	{
		return m_technologyIdentifier.getValue();
	}
    
    public String getInstanceIdContext() 
    {
		return m_instanceIdentifier.getValue();
	}
    
	/**
	 * "*" passes through unchanged; any other name is resolved to an environment id with the
	 * mandatory flag set.
	 */
	public String getEnvironmentContextId() throws PssInternalException 
	{
		String environmentName = getEnvironmentNameContext();
		if(environmentName.equals(ALL_PERMITTED))
			return ALL_PERMITTED.toString();
		
		return ResourceTypeEnvironment.getInstance().getEnvironmentId(environmentName, true);
	}

	public void setEnvironmentContext(String newEnvironmentContext)
	{
		m_environmentIdentifier.setValue(newEnvironmentContext);
	}


	public void setApptierContext(String newApptierContext)
	{
		m_apptierIdentifier.setValue(newApptierContext);
	}


	public void setTechnologyContext(String newTechnologyContext)
	{
		m_technologyIdentifier.setValue(newTechnologyContext);
	}
	
	public void setInstanceContext(String newTechnologyContext)
	{
		m_instanceIdentifier.setValue(newTechnologyContext);
	}
	
	/**
	 * Asks this context's identifier of the same resource type whether it accepts the other
	 * identifier's value; unknown types throw in getIdentifierByType.
	 */
	public boolean containsIdentifier(Identifier otherIdentifier) throws PssInternalException
	{
		Identifier identifier = getIdentifierByType(otherIdentifier.getType());
		String otherValue = otherIdentifier.getValue();
		return identifier.isValue(otherValue);
	}

	/**
	 * Dispatches on the ResourceType subclass; any other type throws InfraException.
	 */
	private Identifier getIdentifierByType(ResourceType identifierType) throws PssInternalException
	{
		if(identifierType instanceof ResourceTypeProxy)
			return  m_proxyIdentifier;
		if(identifierType instanceof ResourceTypeEnvironment)
			return  m_environmentIdentifier;
		if(identifierType instanceof ResourceTypeTechnology)
			return  m_technologyIdentifier;
		if(identifierType instanceof ResourceTypeApptier)
			return m_apptierIdentifier;
		if(identifierType instanceof ResourceTypeInstance)
			return m_instanceIdentifier;
		
		throw new InfraException(null, "invalid identifier type");
	}
	
	public boolean equals(PermissionResourceContext other)
	{
		return getKey().equals(other.getKey());
	}
	
	public boolean equals(Object other)
	{
		if(other instanceof PermissionResourceContext)
			return equals((PermissionResourceContext)other);
		
		return false;
	}
	
	public int hashCode()
	{
		return getKey().hashCode();
	}
	
	/**
	 * Each of the five identifiers must accept the other context's value at the same position; a
	 * single refusing position makes the result false.
	 */
	public boolean equalsOrHigher(PermissionResourceContext other) 
	{
		if(equals(other))
			return true;
		
		boolean containsByProxy = m_proxyIdentifier.isValue(other.m_proxyIdentifier.getValue());
		boolean containsByTechnology = m_technologyIdentifier.isValue(other.m_technologyIdentifier.getValue());
		boolean containsByEnvironment = m_environmentIdentifier.isValue(other.m_environmentIdentifier.getValue());
		boolean containsByApptier = m_apptierIdentifier.isValue(other.m_apptierIdentifier.getValue());
		boolean containsByInstance = m_instanceIdentifier.isValue(other.m_instanceIdentifier.getValue());
		return (containsByProxy && containsByTechnology && containsByEnvironment && containsByApptier && containsByInstance);
	}
	
	/**
	 * The order of checks matters. An exact context match wins first, and a ResourceAll argument
	 * is otherwise never matched. A context resolving to ResourceAll covers everything, and a
	 * ResourceAny argument matches on type alone. Only then is the context resource asked to
	 * delegate, limited by the proxy unless the proxy position is "*" or "?".
	 */
	public boolean appliesOnResource(Resource<?> resource, boolean checkPartial) throws PssInternalException
	{
		if (resource.getContextValue().equals(this))
			return true;
		
		if(resource instanceof ResourceAll)
			return false;
		
		Resource<?> contextResource = getResource();
		if(contextResource instanceof ResourceAll)
			return true;
		
		if(resource instanceof ResourceAny)
			return resource.getType().equals(contextResource.getType());

		ResourceProxy contextProxy = getContextProxyNullForAll();

		return (contextResource.delegates(resource, checkPartial, contextProxy));
	}

	/**
	 * Returns null when the proxy position is "*" or "?"; otherwise loads the proxy by id and
	 * casts it to ResourceProxy.
	 */
	private ResourceProxy getContextProxyNullForAll() throws PssInternalException
	{
		String proxyContext = getProxyContext();
		if(proxyContext.equals(ALL_PERMITTED) || proxyContext.equals(ANY_PERMITTED))
				return null;
		
		return (ResourceProxy)(ResourceTypeProxy.getInstance().getResourceById(proxyContext));
	}
	

	/**
	 * True only when this context's identifier for the given type accepts "*".
	 */
	public boolean definedOnAllResources(ResourceType resourceType) throws PssInternalException 
	{
		Identifier identifier = getIdentifierByType(resourceType);
		if(identifier.isValue(ALL_PERMITTED))
			return true;
		
		return false;
	}

	public String getApptierContextValue() 
	{
		return m_apptierIdentifier.getValue();
	}

	private String getContextValue(ResourceType resourceType) throws PssInternalException
	{
		return getIdentifierByType(resourceType).getValue();
	}
	
	private void setContextValue(ResourceType resourceType, String value) throws PssInternalException
	{
		getIdentifierByType(resourceType).setValue(value);
	}
	
	/**
	 * Starts from "*.*.*.*.*" and copies only the resource's own position, plus the proxy id when
	 * isPerProxy holds; null and ResourceAll return the all-resources context. An environment
	 * resource with environment "prod" and one proxy with id 7 yields "7.*.prod.*.*", because a
	 * non-technology resource with one proxy is per-proxy.
	 */
	public static PermissionResourceContext buildFullContextForResource(Resource<?> resource) throws PssInternalException
	{
		PermissionResourceContext fullContext = new PermissionResourceContext(PermissionResourceContext.ALL_RESOURCES);
		if(resource == null)
			return fullContext;
		
		if(resource instanceof ResourceAll)
			return fullContext;
		
		PermissionResourceContext resourceContext = resource.getContextValue();
		ResourceType resourceType = resource.getType();
		String contextValue = resourceContext.getContextValue(resource.getType());
		fullContext.setContextValue(resourceType, contextValue);
		LinkedList<DbProxy> proxies = resource.getResourceProxies();
		if(isPerProxy(resource, proxies))
		{
			fullContext.setContextValue(ResourceTypeProxy.getInstance(), Integer.toString(proxies.getFirst().getId()));
		}
		
		return fullContext;
	}
	
	/**
	 * Unlike the Resource overload, this one sets only the given position and never touches the
	 * proxy.
	 */
	public static PermissionResourceContext buildFullContextForResource(ResourceType resourceType, String resourceContexValue) throws PssInternalException
	{
		PermissionResourceContext fullContext = new PermissionResourceContext(PermissionResourceContext.ALL_RESOURCES);
		fullContext.setContextValue(resourceType, resourceContexValue);
		return fullContext;
	}
	


	/**
	 * Zero or several proxies never make a resource per-proxy; for a technology with one proxy,
	 * the answer also depends on how many proxies DbProxies.loadAll returns from the database.
	 */
	private static boolean isPerProxy(Resource<?> resource, LinkedList<DbProxy> resourceProxies) throws PssInternalException
	{
		if(resourceProxies.size() != 1)
			return false;
			
		if(!(resource instanceof ResourceTechnology))
		     return true; //simple case - the resource has exactly one proxy
		
		LinkedList<DbProxy> allProxies = DbProxies.loadAll(false);
		if(allProxies.size() > 1)
			return true; //more than 1 proxy in the db - a technology with 1 proxy is treated as per-proxy
			
		//otherwise - a technology is per-proxy only when the db holds several proxies
		return false;
	}

	/**
	 * Only "*" and "?" count as unspecific, so "-" is treated as a concrete value, and a
	 * "-.-.-.-.-" context makes getResource look up an instance with id "-".
	 */
	private boolean specificContext(String context)
	{
		return !(context.equals(PermissionResourceContext.ALL_PERMITTED) || 
			     context.equals(PermissionResourceContext.ANY_PERMITTED));
	}
	
	/**
	 * Exact "?.?.?.?.?" and "*.*.*.*.*" keys map to ResourceAny and ResourceAll. Otherwise the
	 * first concrete position, checked from instance up to proxy, decides, so "3.t1.*.*.9"
	 * resolves instance "9". The environment is looked up by name and the others by id, and a mix
	 * of "*" and "?" falls through to ResourceAll.
	 */
	public Resource<?> getResource() throws PssInternalException
	{
		if(getKey().equals(PermissionResourceContext.ANY_RESOURCES))
			return new ResourceAny();
		
		if(getKey().equals(PermissionResourceContext.ALL_RESOURCES))
			return new ResourceAll();
		
		String instanceContext = getInstanceIdContext();
		if(specificContext(instanceContext))
			return ResourceTypeInstance.getInstance().getResourceById(instanceContext);
		
		String apptierContext = getApptierContextValue();
		if(specificContext(apptierContext))
			return ResourceTypeApptier.getInstance().getResourceById(apptierContext);
		
		String environmentContext = getEnvironmentNameContext();
		if(specificContext(environmentContext))
			return ResourceTypeEnvironment.getInstance().getEnvironmentByName(environmentContext, true);
		
		String technologyContext = getTechnologyCodeContext();
		if(specificContext(technologyContext))
			return ResourceTypeTechnology.getInstance().getResourceById(technologyContext);
		
		String proxyContext = getProxyContext();
		if(specificContext(proxyContext))
			return ResourceTypeProxy.getInstance().getResourceById(proxyContext);
		
		return new ResourceAll();
	}
	
	/**
	 * An all-resources context delegates to everything, and every context delegates to an
	 * any-resources one. Past equality, a context resolving to ResourceAll is never delegated to,
	 * and the rest is left to Resource.delegates without partial matching, limited by this
	 * context's proxy.
	 */
	public boolean delegates(PermissionResourceContext otherContext) throws PssInternalException
	{
		if(getKey().equals(PermissionResourceContext.ALL_RESOURCES) || (otherContext.getKey().equals(PermissionResourceContext.ANY_RESOURCES)))
			return true;
		
		if(equals(otherContext))
			return true;
		
		Resource<?> otherResource = otherContext.getResource();
		if(otherResource instanceof ResourceAll)
			return false;
		
		Resource<?> resource = getResource();
		ResourceProxy contextProxy = getContextProxyNullForAll();
		return resource.delegates(otherResource, false, contextProxy);
	}

	public void setProxyContext(String proxyId) 
	{
		m_proxyIdentifier.setValue(proxyId);
	}

	/**
	 * Copies by re-parsing getKey, so the clone shares no Identifier objects with this context.
	 */
	public PermissionResourceContext cloneContext() 
	{
		return new PermissionResourceContext(getKey());
	}

	/**
	 * Compares only the position of the resource's own type, such as the environment name for an
	 * environment resource.
	 */
	public boolean equalsContextValue(Resource<?> resource) throws PssInternalException 
	{
		return getContextValue(resource.getType()).equals(resource.getContextValue().getContextValue(resource.getType()));
	}

	/**
	 * Every permission other than MONITOR_VIEW is relevant; MONITOR_VIEW needs technology, apptier
	 * and instance all-permitted, while proxy and environment may be specific.
	 */
	public boolean isRelevantFor(Permission permission) 
	{
		if (!(permission.equals(UserPermissionsManager.MONITOR_VIEW)))
			return true;

		if (!(m_technologyIdentifier.isAllPermitted()) || !(m_instanceIdentifier.isAllPermitted()) || 
			!(m_apptierIdentifier.isAllPermitted()))
			return false;
		
		return true;
	}

	/**
	 * Concatenates each Identifier's own string form, which need not match the getValue-based
	 * output of getKey.
	 */
	public String toString()
	{
		String result = m_proxyIdentifier + CONTEXT_DELIMITER +
		                m_technologyIdentifier + CONTEXT_DELIMITER +
		                m_environmentIdentifier + CONTEXT_DELIMITER + 
		                m_apptierIdentifier + CONTEXT_DELIMITER + 
		                m_instanceIdentifier;
        return result;
	}
}
