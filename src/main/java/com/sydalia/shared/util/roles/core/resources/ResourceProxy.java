/*
 * Wraps a proxy record as a "PROXY" resource whose direct children are the environments loaded for
 * that proxy. Its key is the proxy id, and it delegates any other resource that lists this proxy
 * among its own proxies. Its technology list is not filtered by proxy: it returns every technology
 * known to the technology resource type. A proxy never reports itself as deleted.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.util.LinkedList;

import org.jdom.Element;

public class ResourceProxy extends Resource<DbProxy>
{
	public ResourceProxy(DbProxy resourceProxy) throws PssInternalException
	{
		super("PROXY", resourceProxy);
	}

	@Override
	public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
	{
		LinkedList<Resource<?>> directDescendantResources = new LinkedList<Resource<?>>();
		
		// Each environment row is fetched again by id through the environment resource type, so
		// the children are Resource objects from that type rather than raw rows.
		LinkedList<DbEnvironment> instances = DbEnvironments.loadByProxy(m_actualResource);
		
		for (DbEnvironment dbEnvironment : instances)
		{
			directDescendantResources.add(ResourceTypeEnvironment.getInstance().getResourceById(dbEnvironment.getId()));
		}
		
		return directDescendantResources;
	}

	
	@Override
	public PermissionResourceContext getContextValue() throws PssInternalException
	{
		// Only the first slot, the proxy id, is bound; every other context slot is "?".
		return new PermissionResourceContext(getKeyValue(), "?", "?", "?", "?");
	}
	
	public String getKeyValue()
	{
		return Integer.toString(m_actualResource.getId());
	}

	@Override
	public String getDescription() throws PssInternalException
	{
		return "'" + m_actualResource.getFullName() + "' proxy";
	}

	@Override
	public boolean delegates(Resource<?> otherResource, boolean partial, ResourceProxy restrictedToProxy) throws PssInternalException
	{
		if (otherResource instanceof ResourceProxy)
		{
			// Two proxies delegate each other only when their id strings are equal.
			return ((getKeyValue().equals(otherResource.getKeyValue())));
		}

		// Any resource attached to this proxy is delegated. For example, an instance whose proxy
		// id is 7 is delegated by proxy 7. The restrictedToProxy argument plays no part in this
		// check.
		for (DbProxy dbProxy : otherResource.getResourceProxies())
		{
			if (dbProxy.getId() == m_actualResource.getId())
				return true;
		}

		// If no proxy matched, a partial check asks the other resource whether it fully delegates
		// this proxy, passing false so that call does not reverse again.
		return partial ? otherResource.delegates(this, false, null) : false;
	}

	@Override
	public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
	{
		LinkedList<TechnologyCode> codes = new LinkedList<TechnologyCode>();

		LinkedList<Resource<?>> resouces = ResourceTypeTechnology.getInstance().getResources();

		for (Resource<?> resource : resouces)
		{
			// The cast relies on the technology resource type wrapping TechnologyCode objects as
			// its actual resources.
			TechnologyCode code = (TechnologyCode) resource.getActualResource();
			codes.add(code);
		}
		
		return codes;
	}

	@Override
	public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
	{
		return DbInstances.loadByProxy(m_actualResource, true);
	}

	@Override
	public boolean isDeleted() throws PssInternalException
	{
		return false;
	}

	@Override
	public Element toXml() throws PssInternalException
	{
		Element proxy = new Element("proxy");
		Element proxyId = new Element("proxy-id").setText(Integer.toString(m_actualResource.getId()));
		Element proxyFullName = new Element("proxy-full-name").setText(m_actualResource.getFullName());
		
		proxy.addContent(proxyId);
		proxy.addContent(proxyFullName);
		
		return proxy;
	}
	
	@Override
	public LinkedList<DbProxy> getResourceProxies() throws PssInternalException
	{
		LinkedList<DbProxy> proxies = new LinkedList<DbProxy>();
		proxies.add(m_actualResource);	
		return proxies;
	}
	@Override	
	public String getNameValue() throws PssInternalException
	{
		return m_actualResource.getFullName();
	}
	
	@Override
	public ComplexSubParameter getComplexSubParameter()throws PssInternalException
	{
		ComplexSubParameter subParameter = new ComplexSubParameter();
		// The sub-parameter carries only the proxy alias, under the attribute "node-name".
		subParameter.setAttribute("node-name", m_actualResource.getAlias());
		return subParameter;
	}
}
