package com.sydalia.infra.cli;

import com.sydalia.infra.cli.requests.RequestRunCli;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * Maps request type names to their request classes for the service that runs CLI actions on
 * behalf of a logged-in user.
 */
public class CliRequestHandler
extends Handler
{
	public static final String SERVICE_ID = "in-cli-handler";
	
	public CliRequestHandler() throws PssInternalException
	{
		
	}
	
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType(RequestRunCli.REQUEST_TYPE, RequestRunCli.class);
	}
}
