package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XMLUtils
{
	private static final String XML_SUFFIX = ".xml";

	public static String getChildTextValue(final Element element,
			final String childName)
	{
		String retVal = null;
		if (element != null)
		{
			retVal = getTextValue(element.getChild(childName));
		}
		return retVal;
	}

	public static String getTextValue(final Element element)
	{
		String retVal = null;
		if (element != null)
		{
			retVal = element.getText();
		}
		return retVal;
	}

	/**
	 * 
	 * @param parentElement
	 *            e.g <all-snmp><snmpv1 .../><snmpv2 .../></all-snmp>
	 * @param ChildrenElementName
	 *            e.g <snmpv1 .../> or <snmpv2 ../> for the example above
	 * @return List of the text value for each child element.
	 */
	public static List<String> getChildrenTextList(
			final Element parentElement, final String ChildrenElementName)
	{
		final List<String> childTextList = new ArrayList<String>();
		if (parentElement != null)
		{
			final List<Element> childList = XmlUtility.getChildren(
					parentElement, ChildrenElementName);
			final Iterator<Element> iter = childList.iterator();
			while (iter.hasNext())
			{
				childTextList.add(getTextValue(iter.next()));
			}
		}

		return childTextList;
	}

	/**
	 * Loads an jdom Element from an xml file located in 'fileName'
	 * 
	 * @param fileName
	 *            The file containing the Element's data
	 * @return The element defined in 'fileName' xml file
	 * @throws JDOMException
	 * @throws IOException
	 */
	public static Element loadElementFromFile(final String fileName)
			throws JDOMException, IOException
	{
		File xmlFile = new File(fileName);
		return loadElementFromFile(xmlFile);
	}

	/**
	 * Loads an jdom Element from the xml file 'xmlFile'
	 * 
	 * @param xmlFile
	 *            The file containing the Element's data
	 * @return The element defined in 'xmlFile'
	 * @throws JDOMException
	 * @throws IOException
	 */
	public static Element loadElementFromFile(final File xmlFile)
			throws JDOMException, IOException
	{
		Document xmlDoc = null;
		Element rootElement = null;

		SAXBuilder builder = new SAXBuilder();
		// external entities are never resolved
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// Checked before building, so a missing file gives a clear IOException instead of a parser
		// error.
		if (!xmlFile.exists())
		{
			throw new IOException("File " + xmlFile.getName()
					+ " does not exists.");
		}

		xmlDoc = builder.build(xmlFile);

		if (xmlDoc != null)
		{
			rootElement = xmlDoc.getRootElement();
		}

		return rootElement;
	}

	public static void writeXMLToFile(final Element xmlElement,
			final String fileName) throws IOException
	{
		if ((fileName == null) || (xmlElement == null))
		{
			throw new IOException(
					"unable to write xml Element to file. Either file name or xmlElement are null");
		}
		XMLOutputter xmlOutput = new XMLOutputter();
		// The default platform encoding is used. The writer is closed even when output fails.
		FileWriter fw = new FileWriter(fileName);
		try
		{
			xmlOutput.output(xmlElement, fw);
		}
		finally
		{
			fw.close();
		}
	}

	/**
	 * Resolve an Element path and loads its props by its file name (rootElementName.xml)
	 * 
	 * @param rootElementName
	 *            The Element's file name
	 * @return The loaded Element
	 * @throws Exception
	 */
	public static Element getConfigXMLRootElement(final String rootElementName)
			throws Exception
	{
		Element rootElement = null;
		String fileName = rootElementName + XML_SUFFIX;
		try
		{
			// The name maps to a fixed registry path. For example "rules" becomes
			// "/registry/products/auto-discovery/rules.xml".
			fileName = "/registry/products/auto-discovery/" + fileName;
			rootElement = I3Util.loadElementFromRegistry(fileName, rootElementName);

		}
		catch (InfraException ex)
		{
			// Only InfraException is wrapped; other failures pass through unchanged.
			throw new Exception("Unable to load configuration for file: "
					+ rootElementName + " due to registry exception", ex);
		}
		
		return rootElement;
	}
	
	public static Element loadElementFromString(final String xmlString) throws JDOMException, IOException
	{
		return loadElementFromString(xmlString, false);
	}
	
	/**
	 * Parses the given xml string. When ignoreDTDs is set, external DTDs
	 * referenced by the document are not loaded during parsing.
	 */
    public static Element loadElementFromString(final String xmlString, final boolean ignoreDTDs) throws JDOMException, IOException
    {
        Element rootElement = null;

        SAXBuilder builder = new SAXBuilder();
        // external entities are never resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        if (ignoreDTDs)
        {
        	// This is a Xerces-specific feature name, and setFeature throws if the underlying
        	// parser does not support it.
        	builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }

        // Throws NullPointerException for a null string; malformed XML gives JDOMException.
        rootElement = builder.build (new StringReader(xmlString)).getRootElement();

        return rootElement;
    }	
}
