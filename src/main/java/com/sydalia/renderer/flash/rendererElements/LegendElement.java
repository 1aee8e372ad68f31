/*
 * Holds a chart legend's position and background colour, and renders them as attributes of a
 * legend element. The defaults are BOTTOM and DEFAULT_BG_COLOR. The fields are protected because
 * LegendGaugeElement sets and reads them.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import org.jdom.Attribute;
import org.jdom.Element;

public class LegendElement
{
  public static final String DEFAULT_BG_COLOR = "0xFFFFFF";

  public static final String BOTTOM = "bottom";

  public static final String TOP = "top";

  public static final String DEFAULT_POSITION = BOTTOM;

  public static final String RIGHT = "right";

  public static final String NONE = "none";

  protected String m_position = DEFAULT_POSITION;

  protected String m_backgroundColor = DEFAULT_BG_COLOR;

  public LegendElement()
  {
    super();
  }

  /**
   * Passing only a position keeps the default background colour.
   */
  public LegendElement(String position)
  {
    super();
    m_position = position;
  }

  public LegendElement(String position, String backgroundColor)
  {
    this(position);
    m_backgroundColor = backgroundColor;
  }

  public Element getXmlElement()
  {
    Element legend = new Element("legend");
    legend.setAttribute(new Attribute("position", m_position));
    legend.setAttribute(new Attribute("backgroundColor", m_backgroundColor));

    return legend;
  }
  
  public String toString(){
    return Util.getStringFromElement(getXmlElement());
  }

}
