/*
 * Builds XML markup as plain strings: getXmlTagStart, getXmlTagEnd and the getXmlElement overloads
 * return text, and each print method writes that text to a PrintStream with no newline. Numbers,
 * booleans and Code values are turned into strings and passed to the String form of getXmlElement,
 * which does the actual assembly.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.collection.Code;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;

public class XmlStreamWriter
{
	public static void printXmlTagStart(PrintStream stream, String tagName, Hashtable<String,String> atts)
	{
		stream.print(getXmlTagStart(tagName,atts));
	}
	
	public static void printXmlTagEnd(PrintStream stream, String tagName)
	{
		stream.print(getXmlTagEnd(tagName));
	}
	
	public static void printXmlElement(PrintStream stream, String tagName, String text, Hashtable<String,String> atts)
	{
		stream.print(getXmlElement(tagName,text,atts,false));
	}
	
	public static void printXmlElement(PrintStream stream, String tagName, String text, Hashtable<String,String> atts, boolean cdata)
	{
		stream.print(getXmlElement(tagName,text,atts,cdata));
	}
	
	public static void printXmlElement(PrintStream stream, String tagName, int number, Hashtable<String,String> atts)
	{
		stream.print(getXmlElement(tagName, String.valueOf(number),atts,false));
	}
	
	public static void printXmlElement(PrintStream stream, String tagName, boolean bool, Hashtable<String,String> atts)
	{
		stream.print(getXmlElement(tagName, String.valueOf(bool),atts,false));
	}
	
	/**
	 * Attribute names and values are appended verbatim inside double quotes, so callers must pass
	 * values that are already escaped. Hashtable order is unspecified, so attribute order can
	 * vary. For example, tag "item" with {id=7} gives <item id="7">, and null atts gives <item>.
	 */
	public static String getXmlTagStart(String tagName, Hashtable<String,String> atts)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<"+tagName);		
		
		if (atts != null)
		{
			Iterator<String> attsNamesIt = atts.keySet().iterator();
			while(attsNamesIt.hasNext())
			{
				String attName = attsNamesIt.next();
				String attValue = atts.get(attName);
				
				sb.append(" "+attName+"=\""+attValue+"\"");
			}
		}
		
		sb.append(">");
		
		return sb.toString();
	}
	
	public static String getXmlTagEnd(String tagName)
	{
		return "</"+tagName+">";
	}
	
	public static String getXmlElement(String name, boolean bvalue, Hashtable<String,String> att)
	{
		return XmlStreamWriter.getXmlElement(name, Boolean.toString(bvalue), att, false);
	}
	
	public static String getXmlElement(String name, Code codeValue, Hashtable<String,String> att)
	{
		return XmlStreamWriter.getXmlElement(name, codeValue.getCode(), att, false);
	}
	
	public static String getXmlElement(String name, int ivalue, Hashtable<String,String> att)
	{
		return XmlStreamWriter.getXmlElement(name, Integer.toString(ivalue), att, false);
	}
	
	public static String getXmlElement(String name, long lvalue, Hashtable<String,String> att)
	{	
		return XmlStreamWriter.getXmlElement(name, Long.toString(lvalue), att, false);
	}
	
	/**
	 * A null svalue yields an empty element such as <name></name>. With cdata true, "a<b" becomes
	 * <name><![CDATA[a<b]]></name>. Without cdata the text goes in unescaped, and inside CDATA it
	 * must not contain "]]>".
	 */
	public static String getXmlElement(String name, String svalue, Hashtable<String,String> att, boolean cdata)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(XmlStreamWriter.getXmlTagStart(name, att));
		if (svalue != null)
		{
			if (cdata)
			{
				sb.append("<![CDATA[");
			}
			sb.append(svalue);
			if (cdata)
			{
				sb.append("]]>");
			}
		}
		sb.append(XmlStreamWriter.getXmlTagEnd(name));
		return sb.toString();
	}
}
