/*
 * Picks the visual-attributes implementation for a renderer type string and builds it from the
 * portlet preferences. The tests run in order, the first match wins, and chart attributes are the
 * fallback.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import com.sydalia.portal.fieldsProcessors.FieldsProcessor;
import com.sydalia.portal.shared.Resource;

import javax.portlet.PortletPreferences;

public class VisualAttributesFactory
{

  public static VisualAttributesElement createVisualAttributesElement(String type, PortletPreferences pf,
      FieldsProcessor fields,Resource resWebApp)
  {

    // The first four names must match exactly, but the later tests are substring checks. For
    // example, "RXPie3D" yields pie attributes. A null type throws here.
    if (type.equals("Stack") | type.equals("HStack") | type.equals("Line") | type.equals("Overlay Line Chart"))
      return new ChartVisualAttributes(pf);
    else if (type.contains("Table"))
      return new TableVisualAttributes(pf);
    else if (type.contains("Gauge"))
      return new GaugeVisualAttributes(pf,resWebApp);
    else if (type.contains("RXPie") | type.contains("RXMultiplePie") | type.contains("RXRing"))
      return new PieVisualAttributes(pf);
    else if (type.contains("BussinessView"))
    { 
      return new BusinessViewVisualAttributes(pf, fields);
    }

    // default
    return new ChartVisualAttributes(pf);
  }
}
