/*
 * Holds the state shared by every dynamic form control: the id, width, height and default-value
 * attributes of its XML element, the value passed in, and a shared parameter map. Subclasses
 * render HTML in getStrHTML.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public abstract class BaseObject {

	protected Resource _resWebapp;
	protected Resource _res;
	protected Element _xmlElement;
	protected String _id;
	protected String _width;
	protected String _height;
	protected String _selectedValue;
	/**
	 * Maps a control id or parameter name to a one-element String array.
	 */
	protected HashMap _hashParam;
	protected String _defaultVal;
	
	public abstract String getStrHTML();
	
	public BaseObject(Element xmlElement,Resource resWebapp,Resource res, String value, HashMap hashParam){
		_xmlElement = xmlElement;
		_resWebapp = resWebapp;
		_res = res;
		
		_id = _xmlElement.getAttributeValue("id");
		_width= _xmlElement.getAttributeValue("width");
		_height= _xmlElement.getAttributeValue("height");
		_selectedValue= value;
		_hashParam = hashParam;
		_defaultVal = _xmlElement.getAttributeValue("default-value");
	}
}
