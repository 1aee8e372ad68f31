/*
 * Visual attributes for a table that carry only a comment, read from the "_comment" preference
 * with "" as the default and written as the single comment attribute of a visualAttributes
 * element.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import javax.portlet.PortletPreferences;

import org.jdom.Attribute;
import org.jdom.Element;

public class TableVisualAttributes implements VisualAttributesElement {

    private String m_comment;
    
	public TableVisualAttributes() {
    	m_comment = "";     	
    }
    
	public TableVisualAttributes(PortletPreferences pf) {
    	// Sets the empty default first, so the preference value replaces it.
    	this();
    	setAttributes(pf);
	}

    
    private void setAttributes(PortletPreferences pf) {
    	setComment(pf.getValue("_comment", ""));
    }
    
    public String getComment() {
    	return m_comment;
    }
    
    public void setComment(String comment) {
        m_comment = comment;
    }
    
    public Element getXmlElement() {
        Element visualAttributes = new Element("visualAttributes");
        visualAttributes.setAttribute(new Attribute("comment", this.m_comment));
        return visualAttributes;
    }
}
