/*
 * Oracle load request handler that chooses the input file encoding from the nls-charset global
 * parameter. Before loading, it calls InstanceAvailability.loadCurrentAvailToPW for the instance
 * and logs any failure instead of rethrowing it.
 */
package com.sydalia.oracle.loader;

import com.sydalia.db.availability.InstanceAvailability;
import com.sydalia.db.loader.LoadRequestHandler;
import com.sydalia.db.shared.PssLanguageEncoding;

public class ORLoadRequestHandler extends LoadRequestHandler
{
	private static final String FAIL_LOAD_CUR_AVAIL_MSG = "5000948";
	@SuppressWarnings("unused")
	private static final String FAIL_LOAD_UPGRD_IN_PROG_MSG = "5001101";

	protected boolean registerSuccess = false;

	protected String getFileEncoding()
	{
		String charSet = m_requestContext.globalParams().getParam("nls-charset");
		String encoding = PssLanguageEncoding.getPrepareEncoding("oracle", charSet);
		if ( isLogFine )
			log.fine("nls-charset = " + charSet + " encoding = " + encoding);
		return (encoding);
	}

	@Override
	protected void checkLoadConditions() throws Exception
	{
		// A non-numeric instance id throws NumberFormatException here, outside the try, so that
		// exception reaches the caller.
		long instanceID=Long.parseLong(m_requestContext.instanceId());
		try {
			InstanceAvailability.loadCurrentAvailToPW(instanceID, m_requestContext.server(), m_requestContext.instanceName());
		} catch (Throwable t) {
			log.severe(FAIL_LOAD_CUR_AVAIL_MSG, null, null, t);
		}
	}
}
