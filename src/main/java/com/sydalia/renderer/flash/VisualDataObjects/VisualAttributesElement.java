/*
 * Contract for objects that render their visual settings as one JDOM element.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import org.jdom.Element;

public interface VisualAttributesElement {
	
	public Element getXmlElement();
	
}
