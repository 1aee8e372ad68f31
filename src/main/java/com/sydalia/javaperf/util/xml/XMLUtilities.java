package com.sydalia.javaperf.util.xml;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for turning XML strings and files into DOM trees and for XSLT file transforms;
 * every failure is rethrown as XMLException.
 */
public class XMLUtilities {

	/**
	 * Creates a DocumentBuilder that does not resolve external entities or
	 * load external DTDs, for parsing XML passed in as a string.
	 */
	private static DocumentBuilder newStringDocumentBuilder()
			throws ParserConfigurationException {
		// A new factory per call, so the feature settings below apply only to builders made here.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This is a Xerces-specific feature name; a parser that does not know it makes setFeature
		// throw ParserConfigurationException.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf.newDocumentBuilder();
	}

	/**
	 * Creates a Node from an XML string. <br>
	 * 
	 * @param data
	 *            the XML string.
	 * @return a Node constructed from the XML string. <br>
	 * @throws XMLException
	 *             if a parse error occurs.
	 */
	public static Node stringToNode(String data) throws XMLException {

		// Any failure, including a null data string or a bad configuration, is wrapped in a single
		// XMLException that carries the cause.
		try {
			DocumentBuilder db = newStringDocumentBuilder();
			InputSource is = new InputSource(new StringReader(data));
			// The Document itself is returned as the Node, so callers get the document node and
			// not the root element.
			return db.parse(is);
		} catch (Exception ex) {
			throw new XMLException("Unable to parse XML string", ex);
		}
	}

	/**
	 * Converts a <code>NodeIterator</code> into a <code>List</code> suitable
	 * for use as a return value to an interface. <br>
	 * 
	 * @param iter
	 *            the Node iterator to convert.
	 * @return a List of Nodes.
	 */
	public static List nodeIteratorToList(NodeIterator iter) {
		List result = new ArrayList();
		Node n;
		// Drains the iterator until nextNode returns null, so it is left at its end; an empty
		// iterator gives an empty list, never null.
		for (;;) {
			n = iter.nextNode();
			if (n == null)
				break;
			result.add(n);
		}
		return result;
	}

	/**
	 * Parses a string containing XML and returns the resulting Document. <br>
	 * 
	 * @param xml
	 *            an XML string.
	 * @return a Document representing the XML in the string parameter.
	 * @throws XMLException
	 *             if a parse error occurs.
	 */
	public static Document parseXml(String xml) throws XMLException {

		Document result = null;

		try {
			DocumentBuilder db = newStringDocumentBuilder();

			// The string is read as characters, so no byte encoding step can alter its text
			// before the parser sees it.
			result = db.parse(new InputSource(new StringReader(xml)));
			return result;
		} catch (ParserConfigurationException pce) {
			throw new XMLException("Invalid parser configuration", pce);
		} catch (IOException ioe) {
			throw new XMLException(
					"Unable to create ByteArrayInputStream for String", ioe);
		} catch (SAXException se) {
			// The whole input string is put into the message, so large documents make large
			// messages.
			throw new XMLException("Unable to parse XML: " + xml, se);
		}

	}

	/**
	 * Parses an XML script file and returns the resulting Document.
	 * 
	 * @param fileName
	 *            the name of the XML script file.
	 * @return a Document representing the XML file.
	 * @throws XMLException
	 *             if a parse error occurs.
	 */
	public static Document parseXmlFile(String fileName) throws XMLException {

		Document result = null;

		try {
			// Unlike the string parsers, this builder keeps the factory defaults for external
			// entities and DTD loading.
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			// InputSource treats fileName as a system ID, so it may be a URI or a path resolved
			// against the working directory.
			result = db.parse((new InputSource(fileName)));
			return result;
		} catch (ParserConfigurationException pce) {
			throw new XMLException("Invalid parser configuration", pce);
		} catch (IOException ioe) {
			throw new XMLException("Unable to open " + fileName + " script", ioe);
		} catch (SAXException se) {
			throw new XMLException("Unable to parse XML: " + fileName, se);
		}

	}

	/*
	 * This method performs an XSLT transform of the file called sourceFileName
	 * using the stylesheet called stylesheet (can be relative or absolute).
	 * The result is written to a new file called destinationFileName (which
	 * will be created, or overwritten if it already exists).
	 */
	public static void transformFile(String sourceFileName,
			String stylesheet, String destinationFileName)
			throws XMLException, FileNotFoundException {

		FileWriter destinationFile = null;
		FileReader sourceReader = null;

		try {

			TransformerFactory tFactory = TransformerFactory.newInstance();

			Transformer transformer = tFactory
					.newTransformer(new StreamSource(stylesheet));

			sourceReader = new FileReader(sourceFileName);
			StreamSource sourceStreamSource = new StreamSource(sourceReader);

			// The whole result is buffered in memory first, so the destination file is created
			// only after the transform succeeds.
			StringWriter sw = new StringWriter();

			transformer.transform(sourceStreamSource, new StreamResult(sw));
			
			
			// false means truncate: an existing destination file is overwritten.
			destinationFile = new FileWriter(destinationFileName, false);
			destinationFile.write(sw.toString());
		}

		catch (TransformerConfigurationException tce) {
			// Only the message is kept here; the original exception is not attached.
			throw new XMLException(tce.getMessage());
		} catch (TransformerException te) {
			throw new XMLException(te.getMessage());
		} catch (IOException ioe) {
			throw new XMLException(
					"Unable to create/write to destination file "
							+ destinationFileName);
		}

		finally {

			// Close errors are swallowed, so a failure while flushing on close is not reported to
			// the caller.
			if (destinationFile != null)

				try {
					destinationFile.close();
				} catch (Throwable t) {
					// do nothing
				}

			if (sourceReader != null)

				try {
					sourceReader.close();
				} catch (Throwable t) {
					// do nothing
				}

		}

	}
	
}
