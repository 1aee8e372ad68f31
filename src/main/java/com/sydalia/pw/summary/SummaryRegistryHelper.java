/*
 * Turns one rowset of a registry response into a flat Properties map. The rowset is picked by its
 * id attribute, and its error block must report code 0 before it is removed. The remaining
 * elements are then walked recursively, with each leaf stored under its dotted element path.
 */
package com.sydalia.pw.summary;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

@SuppressWarnings(value = "unchecked")

public class SummaryRegistryHelper
{
	
	public static Properties transformResponseToProerties(RegistryResponseHandler rh,int id) throws PssInternalException
	{
		org.jdom.Element	e = null;
		Properties	ht = null;
		int currentElement = 0;
		List<Element> eList = null;
		try
		{
			// When reading the rowsets fails, a PssInternalException is thrown.
			eList = XmlUtility.getChildren(rh.getResponse(),"rowset");
		}
		catch(Exception ec)
		{
			PssInternalException pe = new PssInternalException("Error reading rowsets from registry response: " + ec);
			pe.initCause(ec);
			throw pe;
		}
		// Linear search: e stays null until a rowset's id attribute matches, and if none matches
		// the method returns null rather than throwing.
		while ((null == e) && (currentElement < eList.size()))
		{
			e = eList.get(currentElement);
			if (!e.getAttributeValue("id").equals(Integer.toString(id)))
			{
				e = null;
				currentElement++;
			}
		}
		if (e != null)
		{
			String errorCode = e.getChild("error").getChildText("code");
			if (null == errorCode)
			{
				throw new PssInternalException("Error error code could not be found in XML");
			}
			// Any code other than the string 0 counts as an error, so no Properties are built for
			// that rowset.
			if (!(errorCode.equals("0")))
			{
				throw new PssInternalException("Error getting registry information, returned code: " + errorCode);
			}
			// The error block is removed so that it does not show up among the built properties.
			if (!e.removeChild("error"))
			{
				throw new PssInternalException("ERROR unable to delete the error block from the response");
			}
			// here we will have a pure data element w/o the error
			ht = new Properties();
			buildProperties("",XmlUtility.getChildren(e),ht);
		}
		return ht;
	}

	/**
	 * Builds keys by prefixing each level's element name and a dot, so a leaf b inside a inside
	 * the rowset becomes a.b. A later leaf with the same path replaces an earlier one, and
	 * elements with children store no text of their own.
	 */
	private static void buildProperties(String initial,List <Element>elementList,Properties ht)
	{
		List <Element>eList = null;
		String value = null;
		if (0 == elementList.size())
			return;
		for (int listCounter = 0;listCounter < elementList.size();listCounter++)
		{
			Element elementIndex = elementList.get(listCounter);
			eList = XmlUtility.getChildren(elementIndex);
			if (eList.size() > 0)
			{
				buildProperties(initial + elementIndex.getName() + ".",eList,ht);
			}
			else
			{
				if (null != (value = elementIndex.getTextTrim()))
				{
					ht.put(initial + elementIndex.getName(),value);
				}
			}
		}
	}
}
