/*
 * Select list whose option labels are looked up as resource keys, while the option values stay as
 * the raw row text.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class DecodeList extends BaseList {

	public DecodeList(Element xmlElement,Resource resWebapp,Resource res, String selectedValue, HashMap hashParam) {
		super(xmlElement,resWebapp,res,selectedValue,hashParam);
	}
	
	public String getStrHTML() {
		return super.getStrHTML("true");
	}

}
