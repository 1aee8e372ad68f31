/*
 * Builds a "series" element for an axis chart. The xfield flag decides which axis gets the given
 * field; the other axis is bound to the fixed name "x_y_AxisElement". The fill is normalized once,
 * in the constructor, to a "0x" hex color or to an empty string, and empty fill or format values
 * are left out of the output.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.colorPool.ColorPool;

import org.jdom.Attribute;
import org.jdom.Element;

public class SeriesElement {  
    private static final String COLOR_PREFIX = "0x";
    
    private String type = null;
    private String field = null;
    private String displayName = null;
    private boolean xfield;
    private String fill = null;
    private String format = "";    
    
    public SeriesElement(String type, String field, String displayName,
            boolean xfield, String fill, String format) {
        this.type = type;
        this.field = field;
        this.displayName = displayName;
        this.xfield = xfield;
        this.format = format;
        // setFill runs last and stores the normalized value, never the raw argument.
        setFill(fill);        
    }
    
    public Element getXmlElement() {
        Element series = new Element("series");
        series.setAttribute(new Attribute("type", type));        
        if (fill != null && !"".equals(fill)){
            series.setAttribute(new Attribute("fill", fill));
        }
        if (format != null && !"".equals(format)) {
            series.setAttribute(new Attribute("format", format));
        }
        // With xfield true and field "sales" the output is yField="sales"
        // xField="x_y_AxisElement"; with false it is the reverse: xField="sales"
        // yField="x_y_AxisElement".
        if (xfield) {
            series.setAttribute(new Attribute("yField", field));
            series.setAttribute(new Attribute("displayName", displayName));  
            series.setAttribute(new Attribute("xField", "x_y_AxisElement"));  
        }else {
            series.setAttribute(new Attribute("xField", field));  
            series.setAttribute(new Attribute("displayName", displayName));  
            series.setAttribute(new Attribute("yField", "x_y_AxisElement"));  
        }
        
        return series;
    }
    
    public String toString(){
        return Util.getStringFromElement(getXmlElement());
    }
    
    private void setFill(String fill){
        if (fill != null && !"".equals(fill)) {
            // A key starting with "color" is looked up in ColorPool, and its int RGB value is
            // printed as hex. substring(2) drops the first two hex digits, so an eight-digit
            // "ff3366cc" becomes "0x3366cc".
            if (fill.startsWith("color")) {
                int colorRgb=ColorPool.getColorByKey(fill).getRGB();
                String rgb = Integer.toHexString(colorRgb);
                fill=COLOR_PREFIX + rgb.substring(2, rgb.length());
            }
            if (fill.startsWith("#")) {
               // replace changes every "#", so "#ff0000" becomes "0xff0000".
               fill=fill.replace("#", COLOR_PREFIX);
            }
            // Anything still not starting with "0x", such as "red", is reduced to "" and no fill
            // attribute is written.
            if ( !fill.startsWith(COLOR_PREFIX) ) {
                fill="";
            }
        }else{
            fill="";
        }
        
        this.fill=fill;
    }
}
