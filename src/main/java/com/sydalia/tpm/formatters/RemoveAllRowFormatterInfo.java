package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

public class RemoveAllRowFormatterInfo extends AFormatInfo
{
	/**
	 * The default stays in effect when parseFromXml is never called or when it gets empty text.
	 */
	private String shouldRemoveAllRow = RemoveAllRowFormatter.PRESENT_IF_MORE_THAN_ONE;

	/**
	 * no arguments needed, can be a void function.
	 *
	 */
	public RemoveAllRowFormatterInfo()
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
		// Any non-empty text is kept as given. A value that is not one of the known modes behaves
		// like alwaysPresent.
		shouldRemoveAllRow = element.getText();
		if (shouldRemoveAllRow.equals(""))
			shouldRemoveAllRow = RemoveAllRowFormatter.PRESENT_IF_MORE_THAN_ONE;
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
		return null;			
	}


	/**
	 * Create a new info object of the same type
	 * 
	 * @return the new info object
	 */
	public InfoObject createCopy()
	{
		// The copy carries over the parsed mode.
		RemoveAllRowFormatterInfo info = new RemoveAllRowFormatterInfo();
		info.shouldRemoveAllRow = shouldRemoveAllRow;
		return (InfoObject) info;
	}

	/**
	 * Returns the shouldRemoveAllRow
	 * 
	 * @return string
	 *         
	 */
	public String getShouldRemoveAllRow() {
		return shouldRemoveAllRow;
	}

}
