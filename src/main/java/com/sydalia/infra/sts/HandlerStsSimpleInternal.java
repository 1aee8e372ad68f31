package com.sydalia.infra.sts;

import com.sydalia.infra.sts.requests.RequestAddToDataQueue;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler for the "in-nrt-simple-internal" service, which the local collectors send their data
 * units to.
 */
public class HandlerStsSimpleInternal extends Handler
{
	public static final String SERVICE_ID = "in-nrt-simple-internal";

	public HandlerStsSimpleInternal() throws PssInternalException
	{
		super();
	}

	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType(RequestAddToDataQueue.REQUEST_TYPE, RequestAddToDataQueue.class);
	}
}
