package com.sydalia.javaperf.ui.services;

import java.util.List;

import org.jdom.Element;

/**
 * XMLAbleMetrics - Marks a class can output itself into an XML Element
 */


public interface XMLableMetrics
{
	/**
	 * toXml - called when the class wants to output the XML
	 * @param list a list to output
	 * @return org.jdom.Element - the top level XML element
	 */
	public Element toXml(List list);

}
