/*
 * Builds a simple in-memory tree from an XML file and prints it back as indented tags. parseXML
 * runs a SAX parser whose handler keeps a stack of open nodes. Each start tag adds a child to the
 * node on top of the stack and pushes it. Each end tag pops the node and, for leaf nodes, stores
 * the trimmed text gathered since the last start tag. The children and attributes collections are
 * created lazily, so null means none. printXML walks the finished tree depth-first, one tab per
 * level.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLNode
{
	public String tagName;
	public ArrayList children;
	public Map attributes;
	public String text;

	public XMLNode()
	{
		text = "";
	}
	
	public XMLNode(String elemName)
	{
		this.tagName = elemName;
		this.text = "";
	}
	
	public static XMLNode parseXML(String confFileName) throws Exception
	{
		XMLNode root = new XMLNode();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setValidating(false);
		// do not resolve external entities
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		sp.parse(new File(confFileName), new SaxHandler(root));

		// The handler hangs the document element under a nameless placeholder node, so the real
		// root is the placeholder's first child.
		return (XMLNode)root.children.get(0);
	}
	
	private static class SaxHandler extends DefaultHandler
	{
		private Stack nodes;
		private String tempVal;
		
		SaxHandler(XMLNode root)
		{
			nodes = new Stack();
			nodes.push(root);
		}		
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// The text buffer is cleared at every start tag, so an element that has children never
			// keeps its own text, even text written before its first child.
			tempVal = "";
			
			XMLNode top = (XMLNode)nodes.peek();
			XMLNode child = top.addChild(qName, attributes);
			nodes.push(child);
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// the parser may deliver the text of one element in several chunks
			tempVal = tempVal + new String(ch, start, length);
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			XMLNode top = (XMLNode)nodes.peek();
			// Only leaves take text; e.g. <a><b> x </b></a> gives b the text "x", while a keeps
			// the empty string set by the constructor.
			if (!top.hasChildren())
			{
				top.text = tempVal.trim();
			}
			
			nodes.pop();
		}		
	}
	
	/**
	 * The children field stays null until the first addChild, so this is true as soon as one child
	 * exists.
	 */
	public boolean hasChildren()
	{
		return (children != null);
	}
	
	public List getChildren()
	{
		// When there are no children this returns the shared immutable empty list, so callers must
		// not add to the result.
		return (children == null) ? Collections.EMPTY_LIST: children;
	}
	
	public String getName()
	{
		return tagName;
	}
	
	public String getText()
	{
		return text;
	}
	
	public String getAttributeValue(String attr)
	{
		if (attributes == null)
		{
			return null;
		}
		
		return (String)attributes.get(attr);
	}
	
	public XMLNode setText(String text)
	{
		this.text = text;
		return this;
	}
	
	public void addChild(XMLNode node)
	{
		if (children == null)
		{
			children = new ArrayList();
		}
		
		children.add(node);
	}
	
	public void setAttribute(String attrName, String value)
	{
		if (attributes == null)
		{
			attributes = new LinkedHashMap();
		}
		
		attributes.put(attrName, value);
	}
	
	public static void printXML(XMLNode root, Writer sw)
	{
		PrintWriter wr = new PrintWriter(sw);
		walkTree(root, wr, 0);
		wr.flush();
	}
	
	private XMLNode addChild(String tagName, Attributes attributes)
	{
		XMLNode node = new XMLNode(tagName);
		node.attributes = convertToMap(attributes);
		addChild(node);
		return node;
	}
	
	/**
	 * Returns null rather than an empty map when there are no attributes, matching the
	 * null-means-none check in getAttributeValue and walkTree; LinkedHashMap keeps the document
	 * order, which printing reproduces.
	 */
	private static Map convertToMap(Attributes attribs)
	{
		if (attribs == null)
		{
			return null;
		}
		
		int len = attribs.getLength();
		if (len == 0)
		{
			return null;
		}
		
		Map map = new LinkedHashMap();
		for (int i = 0; i < len; i++)
		{
			 map.put(attribs.getQName(i), attribs.getValue(i));
		}
		
		return map;
	}
	
	/**
	 * A leaf prints on one line as <tag>text</tag>. A node with children puts each child on its
	 * own line one tab deeper, then indents its closing tag to match. Attribute values and text
	 * are written exactly as stored.
	 */
	private static void walkTree(XMLNode node, PrintWriter out, int level)
	{
		for (int i = 0; i < level; i++) out.print("\t");
		out.print("<" + node.tagName);
		
		if (node.attributes != null)
		{
			Iterator iterator = node.attributes.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = (String)iterator.next();
				out.print(" " + key + "=\"" + node.attributes.get(key) + "\"");
			}
		}
		out.print(">");
		
		if (node.hasChildren())
		{
			out.println();
			Iterator iterator = node.children.iterator();
			while (iterator.hasNext())
			{
				XMLNode child = (XMLNode)iterator.next();
				walkTree(child, out, level+1);
			}
			
			for (int i = 0; i < level; i++) out.print("\t");
		}
		else
		{
			out.print(node.text);
		}
		
		out.println("</" + node.tagName + ">");
	}
	
	/**
	 * Parses a fixed configuration file path and writes the resulting tree to standard output.
	 */
	public static void main(String[] args) throws Exception
	{
		XMLNode root = parseXML("c:\\i3v9\\products\\www\\instances\\1106\\etc\\Instrument.xml");
		XMLNode.printXML(root, new OutputStreamWriter(System.out));
	}
}
