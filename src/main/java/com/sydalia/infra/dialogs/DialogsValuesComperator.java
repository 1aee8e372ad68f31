package com.sydalia.infra.dialogs;

import java.util.Comparator;

import org.jdom.Element;

/**
 * comparator class for rule elements, ordering them by their "value1" attribute
 * 
 * 
 * 
 */
public class DialogsValuesComperator implements Comparator<Element>
{
	/**
	 * Orders rules by the value1 attribute as a plain case-sensitive string comparison.
	 */
	public int compare(Element rule1, Element rule2)
	{           
		try
		{

				String ruleName1 = rule1.getAttributeValue("value1");
				String ruleName2 = rule2.getAttributeValue("value1");
				// Elements lacking value1 are ordered first and are equal to each other.
				if (ruleName1 == null || ruleName2 == null)
					return (ruleName1 == null ? 0 : 1) - (ruleName2 == null ? 0 : 1);

				return ruleName1.compareTo(ruleName2);

		}
		catch(Exception ex)
		{
			// On any other failure the first element is reported as smaller.
			return -2;
		}
	}
	
	@Override
	public boolean equals(Object o)
	{
	    // All instances are interchangeable, so any two compare equal and share hash code 1.
	    return o instanceof DialogsValuesComperator;
	}
	
	@Override
	public int hashCode()
	{
	    return 1;
	}
}
