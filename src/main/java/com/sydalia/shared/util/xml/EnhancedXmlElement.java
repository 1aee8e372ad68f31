/*
 * Moves child elements from a wrapped JDOM element to another, optionally only those with a given
 * name, and reports whether any moved; a null wrapped element moves nothing and returns false.
 */
package com.sydalia.shared.util.xml;

import java.util.Iterator;

import org.jdom.Element;

public class EnhancedXmlElement
{
	private Element m_element;

	public EnhancedXmlElement(Element element)
	{
		m_element = element;
	}
	
	public boolean moveChildrenTo(Element other)
	{
		return moveChildrenTo(other, null);
	}
	
	public boolean moveChildrenTo(Element other, String childName)
	{
		if (m_element == null)
			return false;
		
		boolean moved = false;
		Iterator<?> it = null;
		
		if (childName == null)
			it = m_element.getChildren().iterator();
		else
			it = m_element.getChildren(childName).iterator();
		
		while (it.hasNext())
		{
			Element child = (Element)it.next();
			// Detaching through the live iterator has to come first, because JDOM refuses to add
			// an element that still has a parent.
			it.remove();
			other.addContent(child);
			moved = true;
		}
		
		return moved;
	}
}
