package com.sydalia.pw.loader;

import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads a loader response whose root holds "rowset" elements, one per query, in query order.
 */
public class RowSetsHandler {

	private Document rowSets;

	public RowSetsHandler(Document xml) {
		rowSets = xml;		
	}

	// get all rowSets tags
	public List<Element> getRowSets() {
		return XmlUtility.getChildren(rowSets.getRootElement(), "rowset");
	}

	// get all rows for a rowSet
	public List<Element> getRows(int rowSetNum) throws LoaderException {
		// Throws IndexOutOfBoundsException if the response has fewer rowsets than the number asked
		// for.
		Element rowSet = getRowSets().get(rowSetNum);
		List<Element> rows = XmlUtility.getChildren(rowSet, "row");
		
		/* There are two options:
		 * 1. the query returns rows.
		 * 2. the query returns error.
		 */

		if( rows.size() == 0 ){
			// must be query error
			Element error = (Element)rowSet.getChildren("error").get(0);
			if(!error.getChildText("code").equals("0"))	{
				throw new LoaderException("ERROR: predefined query failed, error code : "+ error.getChildText("code") + " Desc: " + error.getChildText("description")) ;	
			} else return null; /* the query returned zero rows */
		} else
			return rows;
	}


	public Element getRow(int rowSetNum, int rowNum) throws LoaderException {
		// An empty rowset makes getRows return null, so this throws NullPointerException.
		return getRows(rowSetNum).get(rowNum);
	}
}
