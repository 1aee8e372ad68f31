/*
 * Base for the object tree's nodes. init copies the name and desc attributes and records the root
 * container and the user-defined flag. isApptier delegates to the root container and returns false
 * when there is none.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

abstract public class ObjectTreeNode
{
  private String name = null;
  private String description = null;
  protected ContainerNode rootContainer = null;
  protected boolean isUserDefined = false;

  protected ObjectTreeNode()
  {
  }

  protected void init(Element xmlNode,ContainerNode rContainer,
    boolean userDefined,String techCode) throws PssInternalException
  {
    // Attributes missing from the element leave the name or the description null.
    name = xmlNode.getAttributeValue("name");
    description = xmlNode.getAttributeValue("desc");
    rootContainer = rContainer;
    isUserDefined = userDefined;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public boolean isApptier()
  {
    if (rootContainer != null)
      return rootContainer.isApptier();
    return false;
  }

  public boolean isUserDefined()
  {
    return isUserDefined;
  }
}
