/*
 * Placeholder resource meaning "any single resource". It uses "?" for its key, its name and every
 * part of its permission context. It has no descendants, technologies, instances or proxies and is
 * never deleted. Its delegation depends only on the other resource's type.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;

import java.util.LinkedList;

import org.jdom.Element;

public class ResourceAny extends Resource<ResourceAny>
{
  public ResourceAny() throws PssInternalException
  {
    super("TECHNOLOGY");
  }

  @Override
  public boolean delegates(Resource<?> otherResource, boolean otherDelegatesMe, ResourceProxy myProxy) throws PssInternalException
  {
    // True exactly when otherResource's getType equals the TECHNOLOGY type set in the constructor;
    // keys and the flags are not consulted.
    return otherResource.getType().equals(getType());
  }

  @Override
  public PermissionResourceContext getContextValue() throws PssInternalException
  {
    return new PermissionResourceContext("?.?.?.?.?");
  }
  
  @Override
  public String getDescription() throws PssInternalException
  {
    return "any resource";
  }

  @Override
  public LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException
  {
    // A new empty list is built on each call, here and in the other list getters, so callers can
    // add to it without affecting later calls.
    return new LinkedList<Resource<?>>();
  }

  @Override
  public String getKeyValue()
  {
    return "?";
  }

  @Override
  public String getNameValue() throws PssInternalException
  {
    return "?";
  }

  @Override
  public LinkedList<DbInstance> getResourceInstances() throws PssInternalException
  {
    return new LinkedList<DbInstance>();
  }

  @Override
  public LinkedList<DbProxy> getResourceProxies() throws PssInternalException
  {
    return new LinkedList<DbProxy>();
  }

  @Override
  public LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException
  {
    return new LinkedList<TechnologyCode>();
  }

  @Override
  public boolean isDeleted() throws PssInternalException
  {
    return false;
  }

  @Override
  public Element toXml() throws PssInternalException
  {
    return new Element("any-resource");
  }

  @Override
  public ComplexSubParameter getComplexSubParameter() throws PssInternalException
  {
    return null;
  }
}
