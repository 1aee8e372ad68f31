package com.sydalia.shared.unloader;

import org.jdom.Element;

/**
 * XMLCreator offers general ways to create xml elements as error messages. All
 * functions in this class return a JDOM Element representation of the requested
 * XML representation.
 *  
 */
interface XMLCreator {
	/**
	 * Creates an XML element containing the error type if one exists regarding a
	 * specific query.
	 * 
	 * @param query
	 *            The Query object containing data regarding the query
	 * @param rowCount
	 *            The number of rows affected by this query (applicable only to
	 *            insert and extract)
	 * @param codeID
	 *            The error code id
	 * @param ex
	 *            The exception, if one occured
	 * @return A JDOM Element object with the query's error code (and message if
	 *         exists).
	 */
	public Element XMLCreateErrorMessage(BaseQuery query, int rowCount,
			String codeID, UnloaderException ex) throws UnloaderException;

}
