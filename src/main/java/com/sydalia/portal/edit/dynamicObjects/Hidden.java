/*
 * Hidden input that always carries default-value, or "" when that is absent, and ignores the
 * passed value. It records that value in the parameter map under its id.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class Hidden extends BaseObject {

	public Hidden(Element xmlElement,Resource resWebapp,Resource res, String value, HashMap hashParam) {
		super(xmlElement,resWebapp,res,value,hashParam);
	}

	public String getStrHTML() {
		try {
			if(_defaultVal == null) {
				_defaultVal = "";
			}
			_hashParam.put(_id,new String[] {_defaultVal});
			return "<input type=\"hidden\" id=\""+_id+"\" name=\""+_id+"\" value=\""+_defaultVal+"\">";
		} catch (Exception e) {
			return "";
		}
	}
}
