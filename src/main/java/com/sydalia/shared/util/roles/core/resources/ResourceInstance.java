/*
 * Wraps one database instance record as a permission resource of type "INSTANCE", exposing its id,
 * name, server and technology as XML, a description, a permission context and a complex
 * sub-parameter. It is a leaf in the resource tree: it has no descendants, and its technology,
 * instance and proxy lists each hold the single value taken from the wrapped record. Two instances
 * delegate each other only when their ids match. Against any other resource kind, a partial check
 * is answered by asking that resource to fully delegate this instance.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;

import java.util.LinkedList;

import org.jdom.Element;

public class ResourceInstance extends Resource<DbInstance>
{
	public ResourceInstance(final DbInstance resourceInstance) throws PssInternalException
	{
		super("INSTANCE", resourceInstance);
	}
	
	@Override
	public Element toXml() throws PssInternalException 
	{
		final Element instance = new Element("instance");
		// The id is written as a decimal string, the same text getKeyValue returns, so XML
		// consumers and key comparisons see identical values.
		final Element instanceId = new Element("instance-id").setText(Integer.toString(m_actualResource.getId()));
		final Element instanceName = new Element("instance-name").setText(m_actualResource.getName());
		final Element instanceServer= new Element("instance-server-name").setText(m_actualResource.getServer().getName());
		final Element instanceTechnology = new Element("instance-technology-code").setText(m_actualResource.getTechnologyCode().getCode());

		instance.addContent(instanceId);
		instance.addContent(instanceName);
		instance.addContent(instanceServer);
		instance.addContent(instanceTechnology);		
		
		return instance;
	}
	

	@Override
	public boolean isDeleted() throws PssInternalException
	{
		return m_actualResource.getIsDeleted();
	}


	@Override
	public PermissionResourceContext getContextValue() throws PssInternalException
	{
		final String technologyCode = m_actualResource.getTechnologyCode().getCode();
		final String proxyId = Integer.toString(m_actualResource.getProxy().getId());
		// The proxy id and technology code fill the first two context slots and the instance key
		// fills the fifth; the two middle slots are left as "?" because an instance binds neither
		// of them.
		return new PermissionResourceContext(proxyId, technologyCode, "?", "?", getKeyValue());
	}


	@Override
	public String getKeyValue()
	{
		// The key is the decimal id, for example id 42 gives "42"; delegates compares these
		// strings to decide whether two instances are the same.
		return Integer.toString(m_actualResource.getId());
	}


	@Override
	public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
	{
		// An instance has no children, so the tree walk stops here with an empty list.
		return new LinkedList<Resource<?>>();
	}


	@Override
	public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
	{
		// The record's technology code string is resolved through RegisteredProducts, so the
		// returned object is whatever that registry produces for the code, not the record's own
		// TechnologyCode object.
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnologyDynamic(m_actualResource.getTechnologyCode().getCode());
		final LinkedList<TechnologyCode> codes = new LinkedList<>();
		codes.add(technologyCode);
		return codes;
	}


	@Override
	public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
	{
		final LinkedList<DbInstance> instances = new LinkedList<>();
		instances.add(m_actualResource);
		return instances;
	}


	@Override
	public String getDescription() throws PssInternalException
	{
		return "'" + m_actualResource.getTechnologyCode().getCode() + "' Instance '" + m_actualResource.getName() + "' installed on '" + m_actualResource.getServer().getName() + "'";
	}


	@Override
	public boolean delegates(final Resource<?> otherResource, final boolean partial, @SuppressWarnings("unused") final ResourceProxy restrictedToProxy) throws PssInternalException
	{
		if (otherResource instanceof ResourceInstance)
		{
			// Only another instance with the same id string counts as delegated, for example "42"
			// against "42".
			return ((getKeyValue().equals(otherResource.getKeyValue())));
		}
		else
		{
			// When partial is set, the question is reversed: the other resource is asked whether
			// it fully delegates this instance, with partial false and no proxy restriction, so
			// the reversed call does not turn around again. For example, a technology resource
			// answers true when this instance's single technology equals its code.
			return partial ? otherResource.delegates(this, false, null) : false;
		}
	}
	
	@Override
	public LinkedList<DbProxy> getResourceProxies() throws PssInternalException
	{
		final LinkedList<DbProxy> proxies = new LinkedList<>();
		proxies.add(m_actualResource.getProxy());	
		return proxies;
	}
	
	@Override
	public String getNameValue() throws PssInternalException
	{
		return m_actualResource.getName();
	}
	
	@Override
	public ComplexSubParameter getComplexSubParameter()throws PssInternalException
	{
		DbInstance instance = getActualResource();
		String instanceName = instance.getName();
		String instanceServer = instance.getServer().getName();
		String instanceTechnology = instance.getTechnologyCode().getCode();
		ComplexSubParameter subParameter = new ComplexSubParameter();
		// The attribute names here ("server-name", "technology-code") differ from the element
		// names used in toXml ("instance-server-name", "instance-technology-code").
		subParameter.addAttribute(new ComplexParameterAttribute("instance-name",instanceName));
		subParameter.addAttribute(new ComplexParameterAttribute("server-name",instanceServer));
		subParameter.addAttribute(new ComplexParameterAttribute("technology-code",instanceTechnology));
		return subParameter;
	}
}
