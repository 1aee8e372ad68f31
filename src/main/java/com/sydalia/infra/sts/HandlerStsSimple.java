package com.sydalia.infra.sts;

import com.sydalia.infra.sts.requests.RequestCheckInstance;
import com.sydalia.infra.sts.requests.RequestClearQueue;
import com.sydalia.infra.sts.requests.RequestGetApplicationsSlices;
import com.sydalia.infra.sts.requests.RequestGetInstanceStatistics;
import com.sydalia.infra.sts.requests.RequestGetInstances;
import com.sydalia.infra.sts.requests.RequestPull;
import com.sydalia.infra.sts.requests.RequestStsDeletedInstances;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler for the "in-nrt-simple" service.
 */
public class HandlerStsSimple extends Handler
{
	public static final String SERVICE_ID = "in-nrt-simple";

	public HandlerStsSimple() throws PssInternalException
	{
		super();
	}

	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType(RequestCheckInstance.REQUEST_TYPE, RequestCheckInstance.class);
		addRequestType(RequestClearQueue.REQUEST_TYPE, RequestClearQueue.class);
		addRequestType(RequestGetApplicationsSlices.REQUEST_TYPE, RequestGetApplicationsSlices.class);
		addRequestType(RequestGetInstanceStatistics.REQUEST_TYPE, RequestGetInstanceStatistics.class);
		addRequestType(RequestGetInstances.REQUEST_TYPE, RequestGetInstances.class);
		addRequestType(RequestPull.REQUEST_TYPE, RequestPull.class);
		addRequestType(RequestStsDeletedInstances.REQUEST_TYPE, RequestStsDeletedInstances.class);
	}
}
