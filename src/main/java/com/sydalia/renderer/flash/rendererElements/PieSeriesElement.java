/*
 * Produces the "series" element for a pie chart. Only its type comes from the caller; the field
 * and nameField attributes are fixed to "fieldValue" and "nameField".
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import org.jdom.Attribute;
import org.jdom.Element;

public class PieSeriesElement {
	private String type = null;
	private String field = "fieldValue";
	private String nameField = "nameField";

	public PieSeriesElement(String type) {
		this.type = type;
	}
	
	public Element getXmlElement() {
		Element series = new Element("series");
		series.setAttribute(new Attribute("type", type));
		series.setAttribute(new Attribute("field", field));
		series.setAttribute(new Attribute("nameField", nameField));
		return series;
	}

	@Override
	public String toString() {
		return Util.getStringFromElement(getXmlElement());
	}

}
