/*
 * Maps six request names to the request classes that serve them, under the service id
 * in-sync-handler. SyncProxy addresses its Requestor messages to this service id. It sends
 * run-proxy-sync to the main alias and in-sync-all to a proxy alias, so those strings must stay
 * equal to the keys registered here.
 */
package com.sydalia.shared.util.sync;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;
import com.sydalia.shared.util.sync.requests.RequestProxyCreateAnSyncFull;
import com.sydalia.shared.util.sync.requests.RequestRunProxySync;
import com.sydalia.shared.util.sync.requests.RequestSyncAll;
import com.sydalia.shared.util.sync.requests.RequestSyncSingleTable;
import com.sydalia.shared.util.sync.requests.RequestUpdateGeneralFiles;
import com.sydalia.shared.util.sync.requests.RequestUpdateGroupingFiles;

public class SyncHandler extends Handler
{
	public SyncHandler() throws PssInternalException
	{
		super();
	}
	
	public static final String SERVICE_ID="in-sync-handler";
	
	@Override
	protected void fillRequestsTable() throws PssInternalException 
	{
		addRequestType("copy-general-files",RequestUpdateGeneralFiles.class);		
		addRequestType("copy-grouping-files",RequestUpdateGroupingFiles.class);
		addRequestType("run-proxy-sync",RequestRunProxySync.class);
		addRequestType("sync-single-table",RequestSyncSingleTable.class);
		addRequestType("in-sync-all",RequestSyncAll.class);
		addRequestType("create-proxy-and-sync-full",RequestProxyCreateAnSyncFull.class);

	}
}
