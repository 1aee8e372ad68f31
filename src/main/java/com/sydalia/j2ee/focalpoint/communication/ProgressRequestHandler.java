/*
 * Progress-request service, identified by SERVICE_ID, whose fillRequestsTable registers a single
 * request type, "adaptive", handled by AdaptiveRequestHandler.
 */
package com.sydalia.j2ee.focalpoint.communication;

import com.sydalia.j2ee.focalpoint.collectorComm.AdaptiveRequestHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

public class ProgressRequestHandler extends ProgressHandler 
{
	public static final String SERVICE_ID  = "je-progress-request";

	public ProgressRequestHandler() throws PssInternalException 
	{
		super();
	}


	@Override
	protected void fillRequestsTable() throws PssInternalException 
	{
		addRequestType("adaptive",AdaptiveRequestHandler.class);
	}
	

}
