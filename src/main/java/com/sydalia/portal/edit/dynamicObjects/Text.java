/*
 * Text input with a default width of 150 and height of 20 when the element gives none.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class Text extends BaseText {

	public Text(Element xmlElement,Resource resWebapp,Resource res, String value, HashMap hashParam) {
		super(xmlElement,resWebapp,res,value,hashParam);
	}

	public String getStrHTML() {
		return super.getStrHTML("150", "20", "input", "text");
	}
}
