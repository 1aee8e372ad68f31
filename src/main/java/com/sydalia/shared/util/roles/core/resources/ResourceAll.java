/*
 * Wildcard resource that stands for everything: it delegates to every resource and uses the
 * all-star context with "*" as key and name. It answers the technology, instance and proxy queries
 * with the full sets drawn from the resource types and the database. Its actual resource stays
 * null, and it has no complex sub-parameter.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;

import java.util.LinkedList;

import org.jdom.Element;

public class ResourceAll extends Resource<ResourceAll>
{
  public ResourceAll() throws PssInternalException
  {
    super("TECHNOLOGY");
  }

  @Override
  public boolean delegates(Resource<?> otherResource, boolean otherDelegatesMe, ResourceProxy myProxy) throws PssInternalException
  {
    // Covers any other resource regardless of otherDelegatesMe and myProxy.
    return true;
  }

  @Override
  public PermissionResourceContext getContextValue() throws PssInternalException
  {
    return new PermissionResourceContext("*.*.*.*.*");
  }
  
  @Override
  public String getDescription() throws PssInternalException
  {
    return "all resources";
  }

  @Override
  public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
  {
    // Its direct children are the whole list of instance-type resources rather than environments
    // or apptiers.
    return ResourceTypeInstance.getInstance().getResources();
  }

  @Override
  public String getKeyValue()
  {
    return "*";
  }

  @Override
  public String getNameValue() throws PssInternalException
  {
    return "*";
  }

  @Override
  public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
  {
    return DbInstances.loadAllOnAllProxies(true);
  }

  @Override
  public LinkedList<DbProxy> getResourceProxies() throws PssInternalException
  {
    // Off the main thread, only the proxy of the installation found for the focal product type is
    // returned; on the main thread every proxy is loaded.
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
  public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
  {
    LinkedList<TechnologyCode> codes = new LinkedList<TechnologyCode>();
    for (Resource<?> resource : ResourceTypeTechnology.getInstance().getResources())
    {
      // Each technology-type resource is expected to wrap a TechnologyCode, and any other wrapped
      // object makes this cast throw.
      TechnologyCode code = (TechnologyCode) resource.getActualResource();
      codes.add(code);
    }
    return codes;
  }

  @Override
  public boolean isDeleted() throws PssInternalException
  {
    return false;
  }

  @Override
  public Element toXml() throws PssInternalException
  {
    return new Element("all-resources");
  }

  @Override
  public ResourceType getType() throws PssInternalException
  {
    // Returns null although the constructor recorded the TECHNOLOGY type. Equals and hashCode read
    // the field directly and are unaffected, but callers of getType must allow for null here.
    return null;
  }

  @Override
  public ComplexSubParameter getComplexSubParameter() throws PssInternalException
  {
    return null;
  }
}
