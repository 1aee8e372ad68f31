package com.sydalia.infra.informer;

import com.sydalia.infra.informer.requests.RequestInformer;
import com.sydalia.infra.informer.requests.RequestInformerRegistrationUpdate;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Handler for the "in-informer" service.
 */
public class InformerHandler extends Handler
{
	public static final String SERVICE_ID = "in-informer";

	public InformerHandler() throws PssInternalException
	{
		super();
	}

	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType(RequestInformer.REQUEST_TYPE, RequestInformer.class);
		addRequestType("registration-update", RequestInformerRegistrationUpdate.class);
	}
}
