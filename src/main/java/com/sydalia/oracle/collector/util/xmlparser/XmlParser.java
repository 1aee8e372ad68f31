package com.sydalia.oracle.collector.util.xmlparser;

import com.sydalia.oracle.collector.start.exceptions.XmlParserException;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *  The Class XmlParser.
 */
public class XmlParser {
	
	/**
		Name of file to parse
	*/
	protected String fileName;
	
	/**
		Factory for DocumentBuilder
	*/
	protected DocumentBuilderFactory domFactory;
	
	/**
		DocumentBuilder (XML Document)
	*/
	protected DocumentBuilder builder;
	
	/**
		XML Document
	*/
	protected Document doc;
	 
	 /**
		Factory for XPath.
	 */
	protected XPathFactory factory;
	
	/**
		XPath
	*/
 	protected XPath xpath;
 	
 	/**
	 	Constructor; sets the fields listed above; catches the relevant exceptions.
 	*/
	public XmlParser (String fileName) throws XmlParserException{
       		try{
            		 domFactory = DocumentBuilderFactory.newInstance();
              		domFactory.setNamespaceAware(true);
				/* do not resolve external entities */
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            		builder = domFactory.newDocumentBuilder();
	       		// The whole file is parsed into memory once, and every later query runs against
	       		// this Document.
	       		doc = builder.parse(fileName);
	       		factory = XPathFactory.newInstance();
				xpath = factory.newXPath();
				this.fileName = fileName;
		} catch (ParserConfigurationException Parsercnfxpt) {
			throw new XmlParserException("the constructor failed, there was something wrong with newDocumentBuilder() : ",Parsercnfxpt);
		} catch (SAXException SxSXpt) {
			throw new XmlParserException("the constructor failed, there was something wrong with parse() : ",SxSXpt);
		} catch (IOException IoXpt) {
			throw new XmlParserException("the constructor failed, there was something wrong with parse() : ",IoXpt);
       	}
	}
	
	/**
		The elementCount function. Actually finds instances of the given name and attribute value 
		with the given name of the attribute within the xml document which is opened.
		Catches the relevant exceptions.
		The amount of such instances is returned.
	*/
	public int elementCount(String elementName, String attr, String attrValue) throws XmlParserException {
		try {
			/* the attribute value is bound as a variable so quotes in it can't alter the expression */
			xpath.setXPathVariableResolver(variableName -> String.valueOf(attrValue));
			// elementName and attr are put into the expression text as they are, so they must be
			// valid XPath names.
			XPathExpression count_expr = xpath.compile("count(//" + elementName + "[@" + attr + "=$value])");
			Object count_result = count_expr.evaluate(doc, XPathConstants.NUMBER);
			if (count_result == null) {
			        throw new XmlParserException("Error! the xml element with the attribute "+ attr +": "+ attrValue +" was not found in the xml file : "+ fileName);
			}
			// An XPath count is returned as a Double and is cut down to an int here.
			return (int) ((Double) count_result).doubleValue();
		} catch (XPathExpressionException xPathXpt) {
			throw new XmlParserException("\nelementCount failed, there was something wrong with XPath's compile / evaluate : " , xPathXpt);
		}
	}
	
	/**
		The getElementByAttr Function. Gets the Xml declarations of a files based on the file's name attribute value.
		this class will ensure that there is only one file with the attribute value provided
	*/
	public HashMap<String, String> getElementByAttr (String elementName, String attr, String attrValue) throws XmlParserException{
		try{
			/* making sure the file name is unique in Xml file */
			int elementsFound = elementCount(elementName, attr, attrValue);
			if (elementsFound == 0) {
			    throw new XmlParserException("Xml element with attribute "+ attr +" [" + attrValue + "] not found in [" + fileName + "].");
			}
			if (elementsFound > 1) {
			    throw new XmlParserException("Xml element with attribute "+ attr +" [" + attrValue + "] appeared more than once in [" + fileName + "].");
			}
			
			xpath.setXPathVariableResolver(variableName -> String.valueOf(attrValue));
			// This selects the matching element and all its descendants, and the loop below keeps
			// only the element itself and its direct children.
			XPathExpression expr = xpath.compile("//" + elementName + "[@" + attr + "=$value]/descendant-or-self::*");
			Object result = expr.evaluate(doc, XPathConstants.NODESET);
			if (result == null) {
		    	      	return null;
			}
			
			NodeList nodes = (NodeList) result;
	        	HashMap<String, String> resultMap = new HashMap<String, String>();
	        	String nodeName = null;
	        	String childNodeValue = null;
	        	Node nodeData = null;
			Node currNode = null;
		        for (int i = 0; i < nodes.getLength(); i++) {
		        	currNode = nodes.item(i);
		        	nodeName = currNode.getNodeName();
		        	if (!nodeName.equals(elementName) && !((currNode.getParentNode()).getNodeName()).equals(elementName)) {
		        		continue;
				}
		        	/* if a node has no child a null value is stored */
				nodeData = nodes.item(i).getFirstChild();
				if (nodeData == null || nodeData.getNodeValue() == null) {
					childNodeValue = null;
				}
				else {
					// Only the first child's text is kept and trimmed. An element whose first
					// child is itself an element gives a null value, which is stored as null
					// above.
					childNodeValue = nodeData.getNodeValue().trim();
				}
				// The map is keyed by node name, so when two child elements share a name, the
				// later one overwrites the earlier.
				resultMap.put(nodeName, childNodeValue);
			}    
			return resultMap;		
		} catch (XPathExpressionException xPathXpt) {
			throw new XmlParserException("\ngetElementById failed, there was something wrong with XPath's compile / evaluate : " , xPathXpt);
		} catch (DOMException DomXpt) {
			throw new XmlParserException("\ngetElementById failed, there was something wrong with the Dom's getNodeValue : " , DomXpt);
		}							
	}
}
