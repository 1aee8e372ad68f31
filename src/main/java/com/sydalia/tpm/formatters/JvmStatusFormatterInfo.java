package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

/**
 * This formatter takes no settings, so its info keeps no state.
 */
public class JvmStatusFormatterInfo extends AFormatInfo
{

	/**
	 * no arguments needed, can be a void function.
	 * 
	 */
	public JvmStatusFormatterInfo()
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
		// Accepts any element and always reports success.
		return true;
	}

	/**
	 * dump the object
	 * @param initialIndent - the indentation
	 *           
	 * @return the String
	 */
	public String dump(int initialIndent)
	{
		// dump returns null here, not an empty string.
		return null;			
	}


	/**
	 * Create a new info object of the same type
	 * 
	 * @return the new info object
	 */
	public InfoObject createCopy()
	{
		// A copy has nothing to carry over because the class keeps no fields.
		JvmStatusFormatterInfo info = new JvmStatusFormatterInfo();
		return (InfoObject) info;
	}

}
