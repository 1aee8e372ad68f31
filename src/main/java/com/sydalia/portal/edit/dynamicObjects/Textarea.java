/*
 * Textarea with a default width of 150 and height of 50; it has no type attribute.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class Textarea extends BaseText {

	public Textarea(Element xmlElement,Resource resWebapp,Resource res, String value, HashMap hashParam) {
		super(xmlElement,resWebapp,res,value,hashParam);
	}

	public String getStrHTML() {
		return super.getStrHTML("150", "50", "textarea",null);
	}
}
