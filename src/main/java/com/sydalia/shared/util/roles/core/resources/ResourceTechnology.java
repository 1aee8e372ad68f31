/*
 * Wraps a TechnologyCode as a "TECHNOLOGY" resource whose deleted state is fixed when it is
 * constructed. Its children are the instances of that technology on all proxies, and no children
 * are loaded when it is deleted. The thread kind changes what it reports: outside the main thread,
 * both the context and the proxy list are bound to the proxy of the locally installed focal
 * installation, while the main thread leaves the context proxy open and lists all proxies. Against
 * another technology it compares codes; against any other resource it checks that resource's
 * technologies, optionally restricted to one proxy.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.LinkedList;

import org.jdom.Element;

public class ResourceTechnology extends Resource<TechnologyCode>
{
	/**
	 * This flag is the only thing isDeleted reports, and it also stops
	 * getDirectDescendantResources from querying instances.
	 */
	private boolean m_deleted;
	
	public ResourceTechnology(TechnologyCode resourceTechnology, final boolean deleted) throws PssInternalException
	{
		super("TECHNOLOGY", resourceTechnology);
		m_deleted = deleted;
	}
	
	@Override
	public Element toXml() throws PssInternalException
	{
		final Element technology = new Element("technology");
		final Element technologyCode = new Element("technology-code").setText(m_actualResource.getCode());
		// The technology name is rendered in the default UI language.
		final Element technologyName = new Element("technology-name").setText(m_actualResource.getResourceText(UiLanguage.DEFAULT));

		technology.addContent(technologyCode);
		technology.addContent(technologyName);		
		
		return technology;
	}
	

	@Override
	public boolean isDeleted() throws PssInternalException
	{
		return m_deleted;
	}

	@Override
	public ComplexSubParameter getComplexSubParameter()throws PssInternalException
	{
		TechnologyCode technology = getActualResource();
		String technologyCode = technology.getCode();
		ComplexSubParameter subParameter = new ComplexSubParameter();
		subParameter.addAttribute(new ComplexParameterAttribute("technology-code",technologyCode));
		return subParameter;
	}	
	
	@Override
	public PermissionResourceContext getContextValue() throws PssInternalException
	{
		String proxyContext = "?";
		
		// Outside the main thread the context is bound to the locally installed proxy
		if (!MainThread.isMainThread())
		{
			proxyContext = Integer.toString(RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getProxy().getId()); 
		}		
		
		// The technology code fills the second context slot; the proxy slot is "?" on the main
		// thread or the local proxy id otherwise.
		return new PermissionResourceContext(proxyContext, getKeyValue(), "?", "?", "?");
	}

	public String getKeyValue()
	{
		// The code itself is the key, so two technology resources match when their code strings
		// are equal.
		return m_actualResource.getCode();
	}

	@Override
	public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
	{
		LinkedList<Resource<?>> directDescendantResources = new LinkedList<Resource<?>>();
		
		//If the technology is deleted we don't load the instances
		if (isDeleted())
		{
			return directDescendantResources;
		}
	
		// This is the same query as getResourceInstances, but each row is wrapped again through
		// the instance resource type by its id.
		LinkedList<DbInstance> dbInstances = DbInstances.loadByTechnologyOnAllProxies(m_actualResource, true);
		
		for (DbInstance dbInstance : dbInstances)
		{
			Resource<?> instance = ResourceTypeInstance.getInstance().getResourceById(dbInstance.getId());
			directDescendantResources.add(instance);
		}
		
		return directDescendantResources;
	}

	@Override
	public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
	{
		LinkedList<TechnologyCode> codes = new LinkedList<TechnologyCode>();
		codes.add(m_actualResource);
		return codes;
	}

	@Override
	public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
	{
		return DbInstances.loadByTechnologyOnAllProxies(m_actualResource, true);
	}

	@Override
	public String getDescription() throws PssInternalException
	{
		// The description calls getResourceText() with no language argument, whereas toXml and
		// getNameValue pass UiLanguage.DEFAULT.
		return "'" + m_actualResource.getResourceText() + "' Technology";
	}

	@Override
	public boolean delegates(final Resource<?> otherResource, final boolean partial, final ResourceProxy restrictedToProxy) throws PssInternalException
	{
		if (otherResource instanceof ResourceTechnology)
		{
			return ((getKeyValue().equals(otherResource.getKeyValue())));
		}
		else
		{
			//If a proxy is requested and the other proxies are not only that proxy, then the technology does not delegate the others
			if (restrictedToProxy != null )
			{
				// Every proxy of the other resource must equal the requested proxy. For example,
				// an instance on proxy 3 checked with a restriction to proxy 5 gives false. A
				// resource with no proxies passes this check.
				for (DbProxy otherProxy : otherResource.getResourceProxies())
				{
					if (otherProxy.getId() != restrictedToProxy.getActualResource().getId())
					{
						return false;
					}
				}
				
			}
			
			// fullyDelegates starts true and partiallyDelegates starts false, so a resource with
			// no technologies counts as fully delegated but not partially.
			boolean fullyDelegates = true;
			boolean partiallyDelegates = false;
			
			for (TechnologyCode otherTechnologyCode : otherResource.getResourceTechnologies())
			{
				if (!otherTechnologyCode.equals(m_actualResource))
				{
					fullyDelegates = false;
				}
				else
				{
					partiallyDelegates = true;
				}
			}

			// For example, if the other resource lists technologies A and B and this resource is
			// A, a partial check gives true and a full check gives false.
			return partial ? partiallyDelegates : fullyDelegates;
		}
	}

	@Override
	public LinkedList<DbProxy> getResourceProxies() throws PssInternalException
	{
		// Off the main thread the list holds only the local focal installation's proxy; on the
		// main thread every proxy is loaded.
		if (!MainThread.isMainThread())
		{
			LinkedList<DbProxy> proxies = new LinkedList<DbProxy>();
			proxies.add(RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getProxy());
			return proxies;
		}
		else
		{
			return DbProxies.loadAll(false);
		}
		
	}
	
	@Override
	public String getNameValue() throws PssInternalException
	{
		return m_actualResource.getResourceText(UiLanguage.DEFAULT);
	}

	
}
