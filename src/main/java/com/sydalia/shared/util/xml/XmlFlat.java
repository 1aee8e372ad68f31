/*
 * Reads and updates descendants of one JDOM element by slash-separated paths of child names, such
 * as "order/customer/name", where each step takes the first child with that name. Every getter
 * resolves the path through getElement and returns null when any step is missing.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.string.EnhancedString;

import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

public class XmlFlat
{
	Element m_element;
	
	public XmlFlat(Element element)
	{
		m_element = element;
	}
	
	public String getElementText(String flatPath)
	{
		Element element = getElement(flatPath);		
		if (element == null)
		{
			return null;
		}
		return element.getText();
	}
	
	/**
	 * 
	 * Returns null if the element does not exist
	 */
	public Integer getElementTextAsInteger(String flatPath)
	{
		String sInteger = getElementText(flatPath);
		if (sInteger == null)
		{
			return null;
		}
		// The text is parsed as is, so empty, padded or non-numeric text throws
		// NumberFormatException; the Long variant below behaves the same way.
		return new Integer(sInteger);
	}
	
	/**
	 * 
	 * Returns null if the element does not exist
	 */
	public Long getElementTextAsLong(String flatPath)
	{
		String sLong = getElementText(flatPath);
		if (sLong == null)
		{
			return null;
		}
		return new Long(sLong);
	}
	
	public Element getElement(String flatPath)
	{
		Element currentElement = m_element;
		if (currentElement == null)
		{
			return null;
		}
		flatPath = new EnhancedString(flatPath).replaceAll("\\","/");
		// StringTokenizer drops empty tokens, so leading, trailing or doubled slashes are ignored,
		// and an empty path returns m_element itself.
		StringTokenizer tokenizer = new StringTokenizer(flatPath,"/");
		while(tokenizer.hasMoreTokens())
		{
			String tag = tokenizer.nextToken();
			currentElement = currentElement.getChild(tag);
			if (currentElement == null)
			{
				return null;
			}
		}
		return currentElement;
	}
	
	public Attribute getAttribute(String flatPath, String attributeName)
	{
		Element element = getElement(flatPath);
		if (element == null)
		{
			return null;
		}
		return element.getAttribute(attributeName);
	}
	
	public void updateElementText(String flatPath, String text)
	{
		Element element = getElement(flatPath);
		// The path must exist, or element is null and setText throws. setText replaces all
		// content, child elements included.
		element.setText(text);
	}
}
