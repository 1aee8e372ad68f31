/*
 * Renders a single-value input or textarea. Missing sizes take the subclass defaults. A missing
 * value falls back to default-value and then to "". The resolved value is stored in the parameter
 * map under the control id. Any exception yields "".
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public abstract class BaseText extends BaseObject {

	protected String _valid;
	
	public BaseText(Element xmlElement,Resource resWebapp,Resource res, String value, HashMap hashParam) {
		super(xmlElement,resWebapp,res, value,hashParam);
		_valid = _xmlElement.getAttributeValue("valid");
	}
	
	protected String getStrHTML(String defaultWidth,String defaultHeight,String objectName,String type){
		try {
			if(_width == null || _width.equals("")) {
				_width = defaultWidth;
			}
			if(_height == null || _height.equals("")) {
				_height = defaultHeight;
			}
			if(_selectedValue == null){
				if(_defaultVal == null) {
					_selectedValue = "";
				} else {
					_selectedValue = _defaultVal;
				}
			}
			if(type != null) {
				type = " type=\""+type+"\"";
			} else {
				type = "";
			}
			String text = "";
			String value = "";
			String padding = "";
			// A textarea carries its value as escaped body text with vertical padding; other
			// elements carry it as an escaped value attribute.
			if(objectName.equals("textarea")) {
				text = new XMLOutputter().escapeElementEntities(_selectedValue);
				padding = ";padding: 5px 0px";
			} else {
				value = " value=\""+new XMLOutputter().escapeAttributeEntities(_selectedValue)+"\"";
			}
			String valid = "";
			if(_valid != null) {
				valid = " valid=\""+_valid+"\"";
			}
			
			// Records the value actually rendered, including a default that was applied.
			_hashParam.put(_id,new String[] {_selectedValue});
			return "<"+objectName+type+" id=\""+_id+"\" name=\""+_id+"\""+value+valid+" style=\"width:"+_width+padding+";height:"+_height+"\">"+text+"</"+objectName+">";
		} catch (Exception e) {
			return "";
		}
	}
}
