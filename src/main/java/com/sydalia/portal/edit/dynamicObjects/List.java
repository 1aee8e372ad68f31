/*
 * Select list that shows each row's key-visible text unchanged as both the option label and the
 * option value.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class List extends BaseList {

	public List(Element xmlElement,Resource resWebapp,Resource res, String selectedValue, HashMap hashParam) {
		super(xmlElement,resWebapp,res,selectedValue,hashParam);
	}
	
	public String getStrHTML() {
		return super.getStrHTML("false");
	}
}
