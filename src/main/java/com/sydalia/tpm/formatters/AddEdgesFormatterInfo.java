package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

/**
 * Formatter to add the edges from 0/ etc to application<br/>
 */
public class AddEdgesFormatterInfo extends AFormatInfo
{
	/**
	 * Stays empty until parseFromXml is called, and then becomes the name given to the application
	 * node.
	 */
	private String instanceName = "";
	
	/**
	 * no arguments needed, can be a void function.
	 *
	 */
	public AddEdgesFormatterInfo()
	{
		super();		
	}
	
	/**
	 * Parse the instance name.
	 * 
	 * @return true if succeeded
	 */
	public boolean parseFromXml(Element element)
	{ 
		// The whole text of the element is taken as the instance name, with no check, and the
		// result is always success.
		instanceName = element.getText();		
		return true;
	}

	/**
	 * dump the object
	 * 
	 * @param initialIndent - the indentation in the generated dump
	 *           
	 * @return a String telling the object information
	 */
	public String dump(int initialIndent)
	{
		return "";
	}

	/**
	 * Create a new info object of the same type
	 * 
	 * @return the new info object
	 */
	public InfoObject createCopy()
	{
		// The copy is a new default object, so instanceName is not carried over and is empty.
		AddEdgesFormatterInfo info = new AddEdgesFormatterInfo();
		return (InfoObject) info;
	}
		
	/**
	 * @return Returns the instanceName.
	 */
	public String getInstanceName()
	{
		return instanceName;
	}
}
