package com.sydalia.javaperf.ui.services;

import org.jdom.Element;

/**
 * XMLAble - Marks a class can output itself into an XML Element
 */


public interface XMLable
{
	/**
	 * toXml - called when the class wants to output the XML
	 * @return org.jdom.Element - the top level XML element
	 */
	public Element toXml();

}
