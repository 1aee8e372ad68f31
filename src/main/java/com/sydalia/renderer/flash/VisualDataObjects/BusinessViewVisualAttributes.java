/*
 * Produces the visualAttributes XML element for a business view: name, fixed text, value, type and
 * comment. Name and comment come from portlet preferences, while type and value come from the
 * fields processor only when it is a BusinessViewFieldsProcessor. A ChartVisualAttributes built
 * from the same preferences is kept alongside but is not part of this element.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import com.sydalia.portal.fieldsProcessors.BusinessViewFieldsProcessor;
import com.sydalia.portal.fieldsProcessors.FieldsProcessor;

import javax.portlet.PortletPreferences;

import org.jdom.Attribute;
import org.jdom.Element;

public class BusinessViewVisualAttributes implements VisualAttributesElement {

	/**
	 * Always used as the text attribute; no setter replaces it.
	 */
	private final String TEXT 	= "Service Time (Avg)";

	private ChartVisualAttributes m_chartVisualAttributes;
	private BusinessViewFieldsProcessor m_fields = null;
	
    
    private String m_value;                 
    private String m_type;        
    private String m_name;                 
    private String m_text;                 
    private String m_comment;
    
    public BusinessViewVisualAttributes() {
    	m_name = "";
    	m_text = TEXT;
    	m_type = "0";
    	m_value = "";
    	m_comment = "";   
		m_chartVisualAttributes = new ChartVisualAttributes();
    }

    public BusinessViewVisualAttributes(PortletPreferences pf, FieldsProcessor fields) {
		m_chartVisualAttributes = new ChartVisualAttributes(pf);
    	m_name = "";
    	m_text = TEXT;
    	m_type = "0";
    	m_value = "";
    	m_comment = "";   

    	// Any other processor type, or null, leaves m_fields null, so type stays "0" and value
    	// stays "".
    	if (fields instanceof BusinessViewFieldsProcessor)
    		m_fields = (BusinessViewFieldsProcessor) fields;
    	
    	// Must run after m_fields is assigned, because it reads type and value from it.
    	setAttributes(pf);
    }
    
    private void setAttributes(PortletPreferences pf) {
        if (m_fields != null) {
        	m_type = m_fields.getType();
        	m_value = m_fields.getSlaValue();
        }
        
        if ( pf != null) {
	        m_name = pf.getValue("BusinessName", "");
	        m_comment = pf.getValue("_comment", "");
        }
    }
    
    public ChartVisualAttributes getChartVisualAttributes() {
    	return m_chartVisualAttributes;
    }
    
    public Element getXmlElement() {
        Element visualAttributes = new Element("visualAttributes");
        visualAttributes.setAttribute(new Attribute("name", this.m_name));
        visualAttributes.setAttribute(new Attribute("text", this.m_text));
        visualAttributes.setAttribute(new Attribute("value", this.m_value));
        visualAttributes.setAttribute(new Attribute("type", this.m_type));
        visualAttributes.setAttribute(new Attribute("comment", this.m_comment));

        return visualAttributes;
    }
}
