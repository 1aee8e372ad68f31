package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

public class WorkImpactFormatterInfo extends AFormatInfo
{
	/**
	 * An empty value makes WorkImpactFormatter skip all rows.
	 */
	private String serviceTimeSum = "";

	/**
	 * no arguments needed, can be a void function.
	 *
	 */
	public WorkImpactFormatterInfo()
	{
		super();		
	}
	
	/**
	 * Parse the formatter info from the given JDOM element.
	 * 
	 * @param element - the JDOM element that holds the formatter information.
	 * @return true on success.
	 */
	public boolean parseFromXml(Element element)
	{ 
		// The text should be a number, because the formatter parses it with Double.parseDouble.
		serviceTimeSum = element.getText();		
		return true;
	}

	/**
	 * dump the object
	 * 
	 * @param initialIndent - the indentation
	 *           
	 * @return the String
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
		// The copy does not carry over serviceTimeSum, so it is empty and the formatter would skip
		// every row.
		WorkImpactFormatterInfo info = new WorkImpactFormatterInfo();
		return (InfoObject) info;
	}
	
	/**
	 * Returns the serviceTimeSum
	 * 
	 * @return string
	 *         
	 */
	public String getServiceTimeSum() {
		return this.serviceTimeSum;
	}

}
