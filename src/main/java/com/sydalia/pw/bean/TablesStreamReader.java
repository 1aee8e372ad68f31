/*
 * Echoes the given XML file name to standard output, nothing more.
 */
package com.sydalia.pw.bean;

public class TablesStreamReader
{
	public void setXmlFile(String xmlFile)
	{
		System.out.println("xmlFile = " + xmlFile);
	}
}
