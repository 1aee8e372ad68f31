/*
 * Holds the category field, title, format and range of a chart's horizontal axis, and renders them
 * as attributes of a horizontalAxis element.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import org.jdom.Attribute;
import org.jdom.Element;

public class HorizontalAxisElement
{
  private String categoryField;

  /**
   * Title, format and range default to empty strings, so the shorter constructors still produce
   * all four attributes. For example, new HorizontalAxisElement("x") gives "" for title, format
   * and range.
   */
  private String title = "";

  private String format = "";

  private String range = "";

  public HorizontalAxisElement(String categoryField)
  {
    super();
    this.categoryField = categoryField;
  }

  public HorizontalAxisElement(String categoryField, String title)
  {
    this(categoryField);
    this.title = title;
  }

  public HorizontalAxisElement(String categoryField, String title, String format, String range)
  {
    this(categoryField, title);
    this.format = format;
    this.range = range;
  }

  public Element getXmlElement()
  {
    Element horizontalAxis = new Element("horizontalAxis");
    horizontalAxis.setAttribute(new Attribute("categoryField", categoryField));
    horizontalAxis.setAttribute(new Attribute("title", title));
    horizontalAxis.setAttribute(new Attribute("format", format));
    horizontalAxis.setAttribute(new Attribute("range", range));
    return horizontalAxis;
  }
  
  public String toString(){
    return Util.getStringFromElement(getXmlElement());
  }
}
