/*
 * Wraps an application tier record as a permission resource. The tier's id and name are copied at
 * construction, and the id is the key used by equals, hashCode and the XML form. Other queries
 * read the live record for its environment, proxy, technology and linked instances. Its children
 * are the instance resources attached to the tier. Delegation decides whether the tier covers
 * another apptier or an instance, and asks the other side about anything else.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;

import java.util.LinkedList;
import java.util.Set;

import org.jdom.Element;

public class ResourceApptier extends Resource<DbAppTier>
{
  private String m_apptierId;
  private String m_apptierName;

  public ResourceApptier(DbAppTier dbApptier) throws PssInternalException
  {
    super("APPTIER", dbApptier);
    // The numeric id becomes the string key, so id 12 gives "12", which is what equals compares.
    m_apptierId = Integer.toString(dbApptier.getId());
    m_apptierName = dbApptier.getName();
  }
  
  @Override
  public Element toXml()
  {
    Element apptier = new Element("apptier");
    Element apptierId = new Element("apptier-id").setText(m_apptierId);
    Element apptierName = new Element("apptier-name").setText(m_apptierName);
    apptier.addContent(apptierId);
    apptier.addContent(apptierName);
    return apptier;
  }  

  @Override
  public boolean isDeleted() throws PssInternalException
  {
    return m_actualResource.getIsDeleted();
  }

  @Override
  public PermissionResourceContext getContextValue() throws PssInternalException
  {
    DbAppTier apptier = getActualResource();
    String technologyCode = apptier.getTechnologyCode().getCode();
    String environmentName = apptier.getEnvironment().getName();
    String proxyId = Integer.toString(apptier.getProxy().getId());
    // Fills the proxy, technology and environment slots from the tier, puts its own id in the
    // fourth and leaves the last as "?". For example, proxy 3, technology T1, environment Prod and
    // tier 12 give (3, T1, Prod, 12, ?).
    return new PermissionResourceContext(proxyId, technologyCode, environmentName, getKeyValue(), "?");
  }

  @Override
  public String getKeyValue()
  {
    return m_apptierId;
  }
  
  public String getApptierName()
  {
    return m_apptierName;
  }

  @Override
  public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
  {
    LinkedList<Resource<?>> directDescendantResources = new LinkedList<Resource<?>>();
    
    // A deleted tier exposes no children.
    if (this.isDeleted())
    {
      return directDescendantResources;
    }
    
    Set<DbInstance> instances = ResourceTypeInstance.getInstance().listInstancesByApptier(this.m_actualResource);
    for (DbInstance dbInstance : instances)
    {
      // Each database instance is looked up by id as an instance-type resource, so the list holds
      // Resource objects rather than raw records.
      Resource<?> instance = ResourceTypeInstance.getInstance().getResourceById(dbInstance.getId());
      directDescendantResources.add(instance);
    }
    
    return directDescendantResources;
  }

  @Override
  public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
  {
    TechnologyCode code = this.m_actualResource.getTechnologyCode();
    LinkedList<TechnologyCode> codes = new LinkedList<TechnologyCode>();
    codes.add(code);
    return codes;
  }

  @Override
  public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
  {
    LinkedList<DbInstance> instances = new LinkedList<DbInstance>();
    // One entry per instance-to-tier link, in the order the loader returns them.
    for (DbInstanceAppTier instanceAppTier : DbInstanceAppTiers.loadByAppTier(this.m_actualResource))
    {
      instances.add(instanceAppTier.getInstance());
    }
    return instances;
  }

  @Override
  public String getDescription() throws PssInternalException
  {
    return "'" + this.m_apptierName + "' Apptier in '" + this.m_actualResource.getEnvironment().getName() + "' Environment";
  }
  
  @Override
  public boolean delegates(Resource<?> otherResource, boolean otherDelegatesMe, ResourceProxy myProxy) throws PssInternalException
  {
    if (otherResource instanceof ResourceApptier)
    {
      // Another apptier is covered only when it has the same id.
      return this.getKeyValue().equals(otherResource.getKeyValue());
    }
    else if (otherResource instanceof ResourceInstance)
    {
      // For an instance, the answer comes from the delegation lookup keyed by this tier's id and
      // the instance's id.
      return ResourcesDelegation.isApptierDelegatesInstance(this.m_actualResource.getId(), ((DbInstance)otherResource.getActualResource()).getId());
    }
    else
    {
      // For any other kind, the result is the reverse question, asked only when otherDelegatesMe
      // is true. False is passed so the other side's fallback ends there instead of calling back
      // here; for example, an environment that covers this tier makes this return true.
      return otherDelegatesMe && otherResource.delegates(this, false, null);
    }
  }

  @Override
  public LinkedList<DbProxy> getResourceProxies() throws PssInternalException {
	LinkedList<DbProxy> proxies = new LinkedList<DbProxy>();
	proxies.add(m_actualResource.getProxy());
	return proxies;
  }

  @Override
  public String getNameValue() throws PssInternalException
  {
    return this.m_actualResource.getName();
  }
  
  @Override
  public ComplexSubParameter getComplexSubParameter() throws PssInternalException
  {
    DbAppTier apptier = getActualResource();
    String apptierName = apptier.getName();
    String apptierEnvironment = apptier.getEnvironment().getName();
    ComplexSubParameter subParameter = new ComplexSubParameter();
    // The sub-parameter identifies the tier by its name and its environment's name rather than by
    // id.
    subParameter.addAttribute(new ComplexParameterAttribute("apptier-name", apptierName));
    subParameter.addAttribute(new ComplexParameterAttribute("environment-name", apptierEnvironment));
    return subParameter;
  }
  
}
