package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class RawXmlHandler
{

	/**
	 * Throws ResponseException when strData is not valid XML; nothing is written in that case.
	 */
	public static void saveRowsDataToFile(String strFileName, HashMap hmParams) throws ResponseException
	{
		Element xeRowset = DataToRowsets(hmParams);
		Util.writeXMLToFile(xeRowset, strFileName);// now we can write the XML to afile
	}

	/**
	 * Returns the rows of the rowset element, or null when there is no rowset; throws
	 * ResponseException when the rowset holds no rows.
	 */
	public static List getRowsList(HashMap hmParams) throws ResponseException
	{
		List lxeRows = null;

		// get XML Obj and start initialization 
		Element xeRowsets = DataToRowsets(hmParams);

		//	 get rows from XML property
		Element xeRowset = xeRowsets.getChild("rowset");
		if (xeRowset != null)
			lxeRows = xeRowset.getChildren();
		if ((lxeRows != null) && (lxeRows.size() == 0))
			throw new ResponseException(Util.getLoggerMessages("response.malformed.error.no.data"));
		return lxeRows;
	}

	/**
	 * Get Element version of the xml data
	 * @param hmParams Input HashMap 	the data itself
	 * @return		Element 		Element XML object
	 * @throws ResponseException rethrow exception to the logger in the upper layer
	 */
	public static Element DataToRowsets(HashMap hmParams) throws ResponseException
	{
		// extract data & function
		String strData = (String) hmParams.get("strData");

		// get the XML object (create document)
		Element xeRowsets = Util.getElementFromString(strData);// XML object
		// A null parse result is reported as malformed XML.
		if (xeRowsets == null) {
			throw new ResponseException(Util.getLoggerMessages("response.malformed.error.valid.xml"));
		}
		return xeRowsets;
	}

	/**
	 * Get the fields of the Row0 object.
	 * @param lxeRows List of row (xml nodes)
	 * @return List	List of xml object - fields
	 */
	public static List getFields(List lxeRows)
	{
		// A null list gives null fields rather than an exception; an empty list throws on get(0).
		if (lxeRows == null)
			return null;
		// get row0
		Element row0 = (Element) lxeRows.get(0);// only the first row is used
		// The clone keeps the returned fields separate from the source row's document.
		row0 = (Element) row0.clone();
		// get row's child elements (aka fields)
		return row0.getChildren();
	}

	/**
	 * Remove non numerical fields from chart list
	 * @param lxeFields List of Elements 		the List to be cleaned 
	 */
	public static void removeNonNumericFields(List lxeFields)
	{
		// seek and delete within the list:   remove not-numeric fields 
		int size = lxeFields.size();// cache
		// Iterating from the end lets removal leave the indexes still to be visited unchanged.
		for (int i = size - 1; i >= 0; i--)// go backwords to take care about the items count, when deleting
		{
			Element xeField = (Element) lxeFields.get(i);
			try {
				Double.parseDouble(xeField.getText());
			} catch (NumberFormatException exp)
			{
				lxeFields.remove(i);
			}
		}
	}
}
