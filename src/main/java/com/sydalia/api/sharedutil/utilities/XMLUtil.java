package com.sydalia.api.sharedutil.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * Creates a SAXBuilder that does not resolve external entities.
	 */
	private static SAXBuilder createSAXBuilder() {
		SAXBuilder builder = new SAXBuilder();
		// Turning off both external-entity features keeps parsing from fetching or expanding
		// entities declared outside the document. Every parse in this class goes through this
		// builder.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

	/**
	 * Returns A String of the XML Document given in the Parameter.
	 * 
	 * @param doc
	 *            The Document to be converted to string
	 * @return A String of the XML Document given in the Parameter.
	 */
	public static String XMLStructureToString(Document doc) {
		XMLOutputter output = new XMLOutputter();
		ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
		try {
			output.output(doc, OutStream);
			// The outputter writes UTF-8 by default, so the bytes are decoded as UTF-8.
			return OutStream.toString("UTF-8");
		} catch (IOException e) {
			throw new ApiRTException(e);
		}
	}

	/**
	 * Builds Document object from given XML String.
	 * 
	 * @param xmlStr -
	 *            XML String
	 */
	public static Document buildXmlDocFromString(String xmlStr) throws Exception {
		// getBytes uses the platform default charset, while the parser reads the encoding from the
		// XML declaration or defaults to UTF-8. Non-ASCII input can be misread when these differ.
		InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
		Element rootElement = createSAXBuilder().build(is).getRootElement();
		// The root is detached so it can be placed in a fresh Document, which drops the prolog
		// content of the parsed document, such as comments and the DOCTYPE.
		rootElement.detach();
		return new Document(rootElement);
	}

	public static Element buildXmlElementFromString(String xmlStr) throws Exception {
		InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
		// The returned element is still attached to its parsed Document, so it must be detached
		// before it is added under another parent.
		return createSAXBuilder().build(is).getRootElement();
	}

	/**
	 * Returns A String of the XML Element given in the Parameter.
	 * 
	 * @param element
	 *            The XML Element to be converted to string
	 * @return XML String representing an Element object in the given
	 *         <code>element</code>.
	 */
	public static String XMLStructureToString(Element element) {
		XMLOutputter output = new XMLOutputter();
		ByteArrayOutputStream OutStream = new ByteArrayOutputStream();
		try {
			output.output(element, OutStream);
		} catch (IOException e) {
			throw new ApiRTException(e);
		}
		return OutStream.toString();
	}

	/**
	 * Returns Document object parsed from the file, which name given as
	 * <code>fileName</code> parameter.
	 * 
	 * @param fileName
	 *            - The XML File Name
	 * @return - new Document object
	 */
	public static Document parseXML(String fileName) throws Exception {
		Document xmlDoc = null;
		SAXBuilder sax = createSAXBuilder();
		File xmlFile = new File(fileName);

		// A missing file is reported as FileNotFoundException before parsing is attempted. Parse
		// errors propagate unchanged.
		if (!xmlFile.exists())
			throw new FileNotFoundException("File Not Found...");
		xmlDoc = sax.build(xmlFile);
		return xmlDoc;
	}

	/**
	 * print the XML text from document to file
	 * 
	 * @param xmlDoc
	 * @param outputFileName
	 * @throws Exception
	 */
	public static void printXMLToFile(Document xmlDoc, String outputFileName) throws Exception {
		File outputFile = new File(outputFileName);
		FileOutputStream fos = new FileOutputStream(outputFile);
		XMLOutputter xmlOutputter = getNewXmlOutputter();
		// Only the root element is written, pretty-printed, so the XML declaration, DOCTYPE and
		// any comments outside the root are dropped from the file.
		String responseToString = xmlOutputter.outputString(xmlDoc.getRootElement());
		fos.write(responseToString.getBytes());
		// The stream is not closed if write throws.
		fos.close();
	}

	public static void printXMLToFile(String xmlStr, String outputFileName) throws Exception {
		InputStream is = new ByteArrayInputStream(xmlStr.getBytes());
		Element root = createSAXBuilder().build(is).getRootElement();
		root.detach();
		Document doc = new Document(root);
		printXMLToFile(doc, outputFileName);
	}

	public static XMLOutputter getNewXmlOutputter() {
		return new XMLOutputter(Format.getPrettyFormat());
	}

	public static Document getXmlDocFromFile(String fileName) throws ApiException {
		Document doc = null;
		SAXBuilder sax = createSAXBuilder();
		File xmlFile = new File(fileName);
		if (!xmlFile.exists()) {
			// Unlike parseXML, both a missing file and a parse failure are wrapped in
			// ApiException.
			throw new ApiException("File Not Found: " + fileName);
		}
		try {
			doc = sax.build(xmlFile);
		} catch (Exception e) {
			throw new ApiException(e);
		}
		return doc;
	}

	public static Element createTextElement(String name, String value) {
		Element resultElement = new Element(name);
		resultElement.setText(value);
		return resultElement;
	}
	
	public static boolean containsNode(String xmlFilename, String nodeName) throws ApiException {
		Document doc = getXmlDocFromFile(xmlFilename);
		return containsNode(doc.getRootElement(), nodeName);
	}
	
	public static boolean containsNode(Element elem, String nodeName) {
		boolean result;
		// A depth-first search that counts the starting element itself. Names are compared without
		// namespace prefix and are case-sensitive.
		if (elem.getName().equals(nodeName)) {
			return true;
		}
		List<?> children = elem.getChildren();
		for (int i = 0; i< children.size(); i++) {
			// getChildren returns element children only, so the cast holds.
			Element childNode = (Element)children.get(i);
			result = containsNode(childNode, nodeName);
			if (result) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean containsAttribute(String xmlFilename, String attributeName) throws ApiException {
		Document doc = getXmlDocFromFile(xmlFilename);
		return containsAttribute(doc.getRootElement(), attributeName);
	}
	
	public static boolean containsAttribute(Element elem, String attributeName) {
		boolean result;
		// getAttribute with a single argument matches only attributes in no namespace.
		if (elem.getAttribute(attributeName) != null) {
			return true;
		}
		List<?> children = elem.getChildren();
		for (int i = 0; i< children.size(); i++) {
			Element childNode = (Element)children.get(i);
			result = containsAttribute(childNode, attributeName);
			if (result) {
				return true;
			}
		}
		return false;
	}
}
