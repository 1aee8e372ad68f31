package com.sydalia.shared.unloader;

import org.jdom.Element;

/**
 * SQLXMLCreator offers ways to create XML elements in combination with SQL
 * specific functionality. All functions in this class return a JDOM Element
 * representation of the requested XML representation.
 */
interface SQLXMLCreator extends XMLCreator {
	/**
	 * Create an XML Element describing the ResultSet in the passed-in Query.
	 * 
	 * @param query
	 *          The Query that has a ResultSet from which the XML Element is
	 *          created.
	 * @return A JDOM Element object containing a rowset with all the query's
	 *         results.
	 */
	public Element XMLCreateResultSet(BaseSqlQuery query)
			throws UnloaderException;
}
