/*
 * Orders JDOM elements by the text of named child elements, driven by a list of field definitions.
 * Each definition names the child in its "name" child and gives the direction in its "sort-order"
 * attribute.
 */
package com.sydalia.shared.util.xml;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class XmlComparator implements Comparator<Element>
{
	private List<Element> m_fieldsToCompareBy;
	
	public XmlComparator(List<Element> fieldsToCompareBy)
	{
		m_fieldsToCompareBy = fieldsToCompareBy;
	}

	public int compare(Element elA, Element elB)
	{
		Iterator<Element> fieldsToCompareByIt = m_fieldsToCompareBy.iterator();
		while(fieldsToCompareByIt.hasNext())
		{
			Element fieldToCompareBy = fieldsToCompareByIt.next();
			
			String fieldName = fieldToCompareBy.getChildText("name");
			
			String fieldValueA = elA.getChildText(fieldName);
			String fieldValueB = elB.getChildText(fieldName);
			if (fieldValueA == null)
			{
				fieldValueA = "";
			}
			if (fieldValueB == null)
			{
				fieldValueB = "";
			}
			
			Attribute sortOrderAttribute = fieldToCompareBy.getAttribute("sort-order");
			if (sortOrderAttribute == null)
			{
				// A field with no sort-order is skipped. The first field that has one and whose
				// values differ decides the result.
				continue;
			}
			
			int result;
			// Only "ascending" sorts ascending; any other value sorts descending. String.compareTo
			// is lexicographic, so "10" comes before "9", and a missing child counts as "" and so
			// comes first when ascending.
			if (sortOrderAttribute.getValue().equals("ascending"))
			{
				result = fieldValueA.compareTo(fieldValueB);
			}
			else
			{
				result = fieldValueB.compareTo(fieldValueA);
			}
			
			if (result != 0)
			{
				return result;
			}
		}
		
		//-- compared as 0 according to all fields
		return 0;
	}

}
