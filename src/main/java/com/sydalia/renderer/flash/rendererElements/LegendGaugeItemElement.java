/*
 * One coloured entry of a gauge legend, rendered as a legendGaugeItem element with color and
 * legendText attributes.
 */
package com.sydalia.renderer.flash.rendererElements;

import org.jdom.Attribute;
import org.jdom.Element;

public class LegendGaugeItemElement {

	private String color;
	
	private String textValue;

	public LegendGaugeItemElement(String color, String textValue)
	{
		super();
		this.color = color;
		this.textValue = textValue;
	}

	public Element getXmlElement() {
		Element t = new Element("legendGaugeItem");
		t.setAttribute(new Attribute("color", color));
		t.setAttribute("legendText",textValue);
		return t;
	}

	/**
	 * Uses JDOM's Element.toString rather than the shared Util serialiser, so the result is a
	 * short description, not the full XML.
	 */
	public String toString() {
		return getXmlElement().toString();
	}
}
