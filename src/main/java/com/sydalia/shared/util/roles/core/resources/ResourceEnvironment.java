/*
 * Wraps an environment record as a permission resource, keyed by its id, with its name copied at
 * construction. Its permission context sets only the proxy and the environment name. Its children
 * are the environment's apptiers, and its technologies and instances are gathered from those tiers
 * and their instance links. Delegation covers the same environment directly and apptiers and
 * instances through lookups keyed by the environment name. Anything else is handled by asking the
 * other side.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeApptier;

import java.util.LinkedList;

import org.jdom.Element;

public class ResourceEnvironment extends Resource<DbEnvironment>
{
  private String m_environmentId;
  private String m_environmentName;
  
  public ResourceEnvironment(DbEnvironment dbEnvironment) throws PssInternalException
  {
    super("ENVIRONMENT", dbEnvironment);
    m_environmentId = Integer.toString(dbEnvironment.getId());
    // The name is captured once, so name() and the delegation lookups use the value read at
    // construction.
    m_environmentName = dbEnvironment.getName();
  }

  @Override
  public Element toXml()
  {
    Element environment = new Element("environment");
    Element environmentId = new Element("environment-id").setText(m_environmentId);
    Element environmentName = new Element("environment-name").setText(m_environmentName);
    environment.addContent(environmentId);
    environment.addContent(environmentName);
    return environment;
  }

  @Override
  public boolean isDeleted() throws PssInternalException
  {
    return m_actualResource.getIsDeleted();
  }

  public String getEnvironmentName()
  {
    return m_environmentName;
  }
  
  public boolean name(String name)
  {
    // Exact, case-sensitive comparison with the stored name; a null argument gives false.
    return m_environmentName.equals(name);
  }

  @Override
  public PermissionResourceContext getContextValue() throws PssInternalException
  {
    // Only the proxy id and environment name are set, and technology, apptier and the last part
    // are "?". For example, proxy 3 and environment Prod give (3, ?, Prod, ?, ?).
    return new PermissionResourceContext(Integer.toString(m_actualResource.getProxy().getId()), "?", m_environmentName, "?", "?");
  }

  @Override
  public String getKeyValue()
  {
    return m_environmentId;
  }

  @Override
  public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
  {
    LinkedList<Resource<?>> directDescendantResources = new LinkedList<Resource<?>>();
    // A deleted environment has no children; otherwise the apptier type supplies the tiers
    // belonging to this environment.
    if (this.isDeleted())
    {
      return directDescendantResources;
    }
    return ResourceTypeApptier.getInstance().getApptiersByEnvironment(this);
  }
  
  @Override
  public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
  {
    LinkedList<TechnologyCode> codes = new LinkedList<TechnologyCode>();
    // One code per tier, in tier order, so two tiers of the same technology yield the same code
    // twice.
    for (DbAppTier dbApptier : this.m_actualResource.getTiersSortedByOrder())
    {
      codes.add(dbApptier.getTechnologyCode());
    }
    return codes;
  }

  @Override
  public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
  {
    LinkedList<DbInstance> instances = new LinkedList<DbInstance>();
    // Collects the instance of every instance-to-tier link loaded for this environment, one entry
    // per link.
    for (DbInstanceAppTier instanceAppTier : DbInstanceAppTiers.loadByEnvironment(this.m_actualResource))
    {
      instances.add(instanceAppTier.getInstance());
    }
    return instances;
  }  

  @Override
  public String getDescription() throws PssInternalException
  {
    return "'" + m_environmentName + "' Environment";
  }
  
  @Override
  public boolean delegates(Resource<?> otherResource, boolean otherDelegatesMe, ResourceProxy myProxy) throws PssInternalException
  {
    if (otherResource instanceof ResourceEnvironment)
    {
      // Another environment is covered only when the ids match.
      return this.getKeyValue().equals(otherResource.getKeyValue());
    }
    else if (otherResource instanceof ResourceApptier)
    {
      // Apptiers and instances are resolved by this environment's name together with the other
      // record's id, not by this environment's id.
      return ResourcesDelegation.isEnvironmentDelegatesApptier(this.m_environmentName, ((DbAppTier)otherResource.getActualResource()).getId());
    }
    else if (otherResource instanceof ResourceInstance)
    {
      return ResourcesDelegation.isEnvironmentDelegatesInstance(this.m_environmentName, ((DbInstance)otherResource.getActualResource()).getId());
    }
    else
    {
      // Any other kind gets the reverse question when otherDelegatesMe is true, and passing false
      // keeps the other side from asking back. For example, a ResourceAll on the other side
      // answers true.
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
    DbEnvironment environment = getActualResource();
    String environmentName = environment.getName();
    ComplexSubParameter subParameter = new ComplexSubParameter();
    subParameter.addAttribute(new ComplexParameterAttribute("environment-name", environmentName));
    return subParameter;
  }
}
