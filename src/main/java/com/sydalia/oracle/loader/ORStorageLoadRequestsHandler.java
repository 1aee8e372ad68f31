/*
 * Load request handler for the storage product: it reports product code ST and folder storage, and
 * maps the nls-charset global parameter to a file encoding through PssLanguageEncoding with the
 * oracle mapping.
 */
package com.sydalia.oracle.loader;

import com.sydalia.db.loader.LoadRequestHandler;
import com.sydalia.db.shared.PssLanguageEncoding;

public class ORStorageLoadRequestsHandler extends LoadRequestHandler
{
	private static final String FAIL_LOAD_CUR_AVAIL_MSG = "5000948";

	protected boolean registerSuccess = false;

	protected String getFileEncoding()
	{
		String charSet = m_requestContext.globalParams().getParam("nls-charset");
		String encoding = PssLanguageEncoding.getPrepareEncoding("oracle", charSet);
		if ( isLogFine )
			log.fine("nls-charset = " + charSet + " encoding = " + encoding);
		return (encoding);
	}
	
	public String getProductCode()
	{
		return "ST";
	}

	public String getProductFolder()
	{
		return "storage";
	}
}
