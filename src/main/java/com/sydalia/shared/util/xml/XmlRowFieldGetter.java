package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.collection.EnhancedListFieldInterface;

import org.jdom.Element;

/**
 * Lets list utilities read a named field from XML row elements; it returns null when the row has
 * no such child.
 */
public class XmlRowFieldGetter implements EnhancedListFieldInterface
{

	/**
	 * Assuming the listElement is a JDOM::Element for the XmlRow, and that the fieldName is the name of a member XML element inside
	 * this element.
	 */
	public String getFieldValue(Object listElement, String fieldName)
	{
		Element row = (Element) listElement;
		String result = row.getChildText(fieldName);
		
		return result;
	}

}
