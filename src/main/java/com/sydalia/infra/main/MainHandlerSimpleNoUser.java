package com.sydalia.infra.main;

import com.sydalia.infra.main.requests.installer.RequestVerifyMainReady;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * A service handler that does not require user authentication. Use this
 * service to send requests to the Infrastructure Main service which are outside
 * of a specific user context.
 * 
 */
public class MainHandlerSimpleNoUser extends Handler
{
	/**
	 * The Main service ID
	 * 
	 */
	public final static String SERVICE_ID = "in-main-simple-handler";

	/** 
	 * Default
	 * 
	 * @throws PssInternalException
	 */
	public MainHandlerSimpleNoUser() throws PssInternalException {}

	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		// The only request open without a user context; keep user-bound requests out of this
		// table, since this service does not require authentication.
		addRequestType( "verify-main-ready", RequestVerifyMainReady.class );
	}
}
