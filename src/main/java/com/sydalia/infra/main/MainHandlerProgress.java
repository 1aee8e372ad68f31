package com.sydalia.infra.main;

import com.sydalia.infra.main.requests.installer.RequestAttach;
import com.sydalia.infra.main.requests.installer.RequestDetach;
import com.sydalia.infra.main.requests.installer.RequestDetachSummary;
import com.sydalia.infra.main.requests.installer.RequestInstallNewFramework;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.ProgressHandler;

/**
 * Register requests focused on going to the main service and reporting back progress info
 * 
 */
public class MainHandlerProgress extends ProgressHandler
{

	/**
	 * Infra "main" progress service-id
	 * 
	 */
	public final static String SERVICE_ID = "in-main-progress-handler";

	/**
	 * Default
	 * 
	 * @throws PssInternalException
	 */
	public MainHandlerProgress() throws PssInternalException {}

	/**
	 * Add the new requests
	 * 
	 * @throws PssInternalException
	 */
	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		// Each key becomes a request type this progress service accepts; a request is dispatched
		// by its key, so renaming one breaks callers that send the old name.
		addRequestType( "install-new-framework", RequestInstallNewFramework.class );
		addRequestType( "attach", RequestAttach.class );
		addRequestType( "detach", RequestDetach.class );
		addRequestType( "detach-summary", RequestDetachSummary.class );
	}

}
