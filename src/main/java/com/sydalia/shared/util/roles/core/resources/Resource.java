/*
 * Base type for the permission resources of a role. Each resource wraps an optional underlying
 * object of type MyType and holds a ResourceType resolved from a type name at construction.
 * Subclasses supply the key, name, XML and parameter forms, the permission context, and the
 * related technologies, instances and proxies. Identity is defined here as resource type plus key,
 * so resources work in hash-based collections. The selection flag is a mutable mark that callers
 * set on the resource.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.LinkedList;

import org.jdom.Element;

public abstract class Resource<MyType>
{
  /**
   * Also used as field names by ResourceFieldGetter, which answers resource-id from the key value
   * for every resource kind.
   */
  public static final String RESOURCE_ID_PARAMETER = "resource-id";
  public static final String RESOURCE_NAME_PARAMETER = "resource-name";

  protected ResourceType m_resourceType;
  protected MyType m_actualResource;
  /**
   * Mutable and left out of equals and hashCode, so changing it does not disturb a resource
   * already stored in a hash set.
   */
  private boolean m_selectedInRole;
  
  public String toString()
  {
    // When built through the one-argument constructor m_actualResource stays null, and is
    // printed as "null" here.
    return "Resource type - " + m_resourceType + " actual resource - " + m_actualResource;
  }

  public Resource(String resourceType) throws PssInternalException
  {
    setResourceType(resourceType);
  }

  public Resource(String resourceType, MyType actualResource) throws PssInternalException
  {
    setResourceType(resourceType);
    m_actualResource = actualResource;
  }

  private void setResourceType(String resourceType) throws PssInternalException
  {
    // The name is upper-cased first, so "apptier" and "APPTIER" resolve to the same type.
    m_resourceType = ResourcesFactory.produce(EnhancedString.upper(resourceType));
  }

  public abstract Element toXml() throws PssInternalException;

  public abstract boolean isDeleted() throws PssInternalException;

  /**
   * 
   * @return A complex-sub-parameter representation of this resource.
   */
  public abstract ComplexSubParameter getComplexSubParameter() throws PssInternalException;

  public MyType getActualResource() throws PssInternalException
  {
    return m_actualResource;
  }

  public abstract PermissionResourceContext getContextValue() throws PssInternalException;

  public abstract String getKeyValue();
  
  public abstract String getNameValue() throws PssInternalException;
  
  public abstract LinkedList<Resource<?>> getDirectDescendantResources() throws PssInternalException;
  
  public abstract LinkedList<TechnologyCode> getResourceTechnologies() throws PssInternalException;

  public abstract LinkedList<DbInstance> getResourceInstances() throws PssInternalException;

  public abstract LinkedList<DbProxy> getResourceProxies() throws PssInternalException;
  
  public abstract String getDescription() throws PssInternalException;
  
  /**
   * Some subclasses cannot decide from the other resource's class. They then ask otherResource the
   * reverse question, but only when otherDelegatesMe is true, and they pass false so the exchange
   * stops after one round.
   */
  public abstract boolean delegates(Resource<?> otherResource, boolean otherDelegatesMe, ResourceProxy myProxy) throws PssInternalException;

  /**
   * 
   * @param type
   *          The resource type
   * @return true if this resource is of the specified resource type
   * @throws PssInternalException
   */
  public boolean type(ResourceType type) throws PssInternalException
  {
    return m_resourceType.equals(type.getName());
  }

  public ResourceType getType() throws PssInternalException
  {
    return m_resourceType;
  }

  /*
   * Based on resource type and ID, don't compare names.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof Resource<?>)
    {
      Resource<?> other = (Resource<?>) obj;
      // Resources of different subclasses can be equal when type and key match. For example,
      // ResourceAll and ResourceAny share the TECHNOLOGY type, and only their keys "*" and "?"
      // keep them apart.
      return other.m_resourceType.equals(m_resourceType) && other.getKeyValue().equals(getKeyValue());
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    // Hashes the key and the type's string form joined by an underscore, mirroring the two parts
    // equals compares. For example, key "12" gives "12_" followed by the type text.
    return (getKeyValue() + "_" + m_resourceType).hashCode();
  }

  public boolean isSelectedInRole()
  {
    return m_selectedInRole;
  }

  public void setSelectedInRole(boolean selectedInRole)
  {
    m_selectedInRole = selectedInRole;
  }
  
}
