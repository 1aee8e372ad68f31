/*
 * Binds each request-type name this handler accepts to the class that serves it, by overriding the
 * Handler base class's fillRequestsTable hook; the service ID marks it as the user-context
 * counterpart of MainHandlerSimpleNoUser.
 */
package com.sydalia.infra.main;

import com.sydalia.infra.inventory.requests.InventoryRequest;
import com.sydalia.infra.main.requests.RequestCheckConnectionToMain;
import com.sydalia.infra.main.requests.RequestGetApplications;
import com.sydalia.infra.main.requests.RequestIsMainThread;
import com.sydalia.infra.main.requests.RequestProxiesAnyResourceView;
import com.sydalia.infra.main.requests.RequestProxiesRowSet;
import com.sydalia.infra.main.requests.RequestSetMain;
import com.sydalia.infra.main.requests.RequestUpdateResource;
import com.sydalia.infra.main.requests.RequestUpdateServerPort;
import com.sydalia.infra.main.requests.attach.RequestAttachGetProxyData;
import com.sydalia.infra.main.requests.attach.RequestAttachGetProxyUpdatesResources;
import com.sydalia.infra.main.requests.attach.RequestAttachUpdateSdkResources;
import com.sydalia.infra.main.requests.attach.RequestInternalDetach;
import com.sydalia.infra.main.requests.attach.RequestRelayToMainUpdate;
import com.sydalia.infra.main.requests.dispatch.RequestDispatcherQueueRequest;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

/**
 * A service handler that registers the Main service requests which run in a user context.
 * 
 */

public class MainHandlerSimple extends Handler
{
	/**
	 * The Main service ID
	 * 
	 */
	public final static String SERVICE_ID = "in-main-simple-handler-with-user";

	/**
	 * Default
	 * 
	 * @throws PssInternalException
	 */
	public MainHandlerSimple() throws PssInternalException {}

	/**
	 * Each addRequestType call pairs a request-type string with a request class; the string is the
	 * name callers put in their requests, so renaming one here means updating every caller that
	 * sends it.
	 */
	@Override
	protected void fillRequestsTable() throws PssInternalException
	{
		addRequestType( "attach-get-proxy-data", RequestAttachGetProxyData.class );
		addRequestType( "set-main", RequestSetMain.class );
		addRequestType( "get-proxies-rowset", RequestProxiesRowSet.class );
		// MainHandlerProgress registers the same "detach" name to RequestDetach; the two handlers
		// have different service IDs, so which class runs depends on the service a request is
		// addressed to.
		addRequestType( "detach", RequestInternalDetach.class );
		addRequestType( "is-main-thread", RequestIsMainThread.class );
		// This class comes from the inventory package, not from the main requests packages.
		addRequestType( "in-inventory-request", InventoryRequest.class );
		addRequestType( "update-server-port", RequestUpdateServerPort.class );
		addRequestType( "update-ui-resource", RequestUpdateResource.class );
		addRequestType( "attach-get-proxy-updates-resources", RequestAttachGetProxyUpdatesResources.class );
		addRequestType( "attach-updates-proxy-sdk-resources", RequestAttachUpdateSdkResources.class );
		addRequestType( "request-dispatcher-queued", RequestDispatcherQueueRequest.class );
		addRequestType( "request-relay-to-main-update", RequestRelayToMainUpdate.class );
		// Unlike "get-proxies-rowset" above, this name is served by RequestProxiesAnyResourceView,
		// a separate class.
		addRequestType( "get-proxies-rowset-any-resource", RequestProxiesAnyResourceView.class );
		addRequestType( "check-connection-to-main", RequestCheckConnectionToMain.class );
		addRequestType( "get-applications-list", RequestGetApplications.class );
	}
}
