/*
 * Holds one data value read from an XML element, tagged with the id of the field it belongs to,
 * plus every attribute of that element as name/value strings. The constructor copies the element's
 * text and attributes once. The display text and link text start null and are filled in later
 * through the setters.
 */
package com.sydalia.renderer.flash.DataObjects;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class Cell {
	private String value;
	private String displayValue;
	private String fieldId;
	private String linkdisplayValue;
	/**
	 * Only the constructor fills this map, and it stores each attribute's String value, so the
	 * cast in getAttribute holds for every entry.
	 */
	private HashMap <String , Object>attributes;

	public Cell(Element element,String fieldId){
		this.fieldId = fieldId;
		attributes=new HashMap<String, Object>();
		// JDOM getValue returns the element's full text content, including the text of any nested
		// elements.
		value = element.getValue();
		List <Attribute>attList=element.getAttributes();
		for(int i=0; i<attList.size();i++){
			attributes.put(attList.get(i).getName(), attList.get(i).getValue());
		}
	}

	@Override
	public String toString(){
		// The display value prints as null until setDisplayValue has been called. The link display
		// value is not printed.
		String ans = "<value: " + value + "> <displayValue: " + displayValue +"> ";
		Iterator itValues = attributes.keySet().iterator();		
       while(itValues.hasNext()) {
       	String strChartFKey = (String)itValues.next();
           	ans = ans+"<"+strChartFKey+": "+attributes.get(strChartFKey)+">  ";
       }
       return ans;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * A missing attribute gives the empty string rather than null, so callers can call equals on
	 * the result without a null check.
	 */
	public String getAttribute(String attributeName) {
		Object o =attributes.get(attributeName);
		if(o!=null){
			return (String)o;
		}else{
			return "";
		}
	}

	public String getDisplayValue() {
		return displayValue;
	}
	public String getLinkDisplayValue() {
		return linkdisplayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
	public void setLinkDisplayValue(String linkdisplayValue) {
		this.linkdisplayValue = linkdisplayValue;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
}
