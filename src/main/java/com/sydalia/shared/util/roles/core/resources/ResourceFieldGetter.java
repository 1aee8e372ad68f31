/*
 * Supplies string cell values for lists of resources by field name. The UI language given at
 * construction is used for translated technology labels. The selection flag and the key are
 * answered for any resource. Every other field is routed by the class of the wrapped object to a
 * getter for instances, apptiers, environments or technology codes. An unknown kind or field
 * raises an InfraException.
 */
package com.sydalia.shared.util.roles.core.resources;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.EnhancedListFieldInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

public class ResourceFieldGetter implements EnhancedListFieldInterface
{
  private UiLanguage m_language;

  public ResourceFieldGetter(UiLanguage language)
  {
    m_language = language;
  }

  @Override
  public String getFieldValue(Object listElement, String fieldName) throws PssInternalException
  {
    Resource<?> resource = (Resource<?>) listElement;
    if ("selected".equals(fieldName))
    {
      // These two fields are answered before the wrapped object is inspected, so they also work
      // for resources whose actual resource is null.
      return Boolean.toString(resource.isSelectedInRole());
    }
    else if (Resource.RESOURCE_ID_PARAMETER.equals(fieldName))
    {
      return resource.getKeyValue();
    }
    else if (resource.getActualResource().getClass().equals(DbInstance.class))
    {
      // The tests match the exact class, so a subclass of DbInstance, DbAppTier or DbEnvironment
      // falls through to the error branch. Technology codes match by instanceof and so include
      // subclasses.
      return getInstanceColumns(resource, fieldName);
    }
    else if (resource.getActualResource().getClass().equals(DbAppTier.class))
    {
      return getApptierColumns(resource, fieldName);
    }
    else if (resource.getActualResource().getClass().equals(DbEnvironment.class))
    {
      return getEnvColumns(resource, fieldName);
    }
    else if (resource.getActualResource() instanceof TechnologyCode)
    {
      return getTechColumns(resource, fieldName);
    }
    else
    {
      // The message carries the class name of the unmatched wrapped object.
      throw new InfraException(new Exception(), "Unexpected resource type - " + resource.getActualResource().getClass().toString());
    }
  }

  private String getInstanceColumns(Resource<?> resource, String fieldName) throws PssInternalException
  {
    DbInstance instance = (DbInstance) resource.getActualResource();
    if (Resource.RESOURCE_NAME_PARAMETER.equals(fieldName))
    {
      return resource.getNameValue();
    }
    else if ("INSTANCE_SERVER".equals(fieldName))
    {
      return instance.getServer().getName();
    }
    else if ("INSTANCE_TECHNOLOGY_CODE".equals(fieldName))
    {
      // The technology code is turned into a message key by prefixing "tech_" and then looked up
      // in the language's UI constants.
      return new UiMessageConstants(m_language).getConstant("tech_" + instance.getTechnologyCode());
    }
    else if ("PROXY_FULL_NAME".equals(fieldName))
    {
      // An instance reaches its proxy through its server, whereas an apptier reaches its proxy
      // through its environment.
      return instance.getServer().getProxy().getAlias();
    }
    else
    {
      throw new InfraException(new Exception(), "Unexpected instance field requested - " + fieldName);
    }
  }

  private String getApptierColumns(Resource<?> resource, String fieldName) throws PssInternalException
  {
    DbAppTier apptier = (DbAppTier) resource.getActualResource();
    if (Resource.RESOURCE_NAME_PARAMETER.equals(fieldName))
    {
      return resource.getNameValue();
    }
    else if ("ENVIRONMENT_NAME".equals(fieldName))
    {
      return apptier.getEnvironment().getName();
    }
    else if ("PROXY_FULL_NAME".equals(fieldName))
    {
      return apptier.getEnvironment().getProxy().getAlias();
    }
    else
    {
      throw new InfraException(new Exception(), "Unexpected app tier field requested - " + fieldName);
    }
  }

  private String getEnvColumns(Resource<?> resource, String fieldName) throws PssInternalException
  {
    DbEnvironment env = (DbEnvironment) resource.getActualResource();
    if (Resource.RESOURCE_NAME_PARAMETER.equals(fieldName))
    {
      return resource.getNameValue();
    }
    else if ("PROXY_FULL_NAME".equals(fieldName))
    {
      return env.getProxy().getAlias();
    }
    else
    {
      throw new InfraException(new Exception(), "Unexpected Environment field requested - " + fieldName);
    }
  }

  private String getTechColumns(Resource<?> resource, String fieldName) throws PssInternalException
  {
    TechnologyCode tech = (TechnologyCode) resource.getActualResource();
    if (Resource.RESOURCE_NAME_PARAMETER.equals(fieldName))
    {
      // For technology codes, the name field is the code's text in the configured language rather
      // than getNameValue.
      return tech.getResourceText(m_language);
    }
    else
    {
      throw new InfraException(new Exception(), "Unexpected Technology field requested - " + fieldName);
    }
  }
}
