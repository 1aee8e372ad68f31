package com.sydalia.renderer.flash.rendererElements;

import org.jdom.Attribute;

/**
 * One attribute of a dataset item: the attribute name (e.g. "Series0") and its value. A null
 * value is written as an empty string.
 */
public class ItemAttribute
{
  private String param;
  private String value;

  public ItemAttribute(String param, String value)
  {
    this.param = param;
    this.value = value;
  }

  public String getParam()
  {
    return param;
  }

  public String getValue()
  {
    return value;
  }

  public Attribute getXmlAttribute()
  {
    return new Attribute(param, value == null ? "" : value);
  }
}
