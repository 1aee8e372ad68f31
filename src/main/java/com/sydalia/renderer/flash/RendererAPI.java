/*
 * Contract for one renderer that gives its output as HTML text, as XML text, or as a JDOM element.
 */
package com.sydalia.renderer.flash;

import org.jdom.Element;

public interface RendererAPI {
	public String toStringHTML();
	public String toStringXML();
	public Element getXmlElement();	
}
