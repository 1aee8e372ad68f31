/*
 * Registers the registry sync request types with the request handler: fillRequestsTable maps each
 * request name to the class that serves it, covering fetching files for sync, syncing a proxy
 * registry file and deleting one.
 */
package com.sydalia.infra.registry;

import com.sydalia.infra.registry.requests.RequestDeleteRegistryFile;
import com.sydalia.infra.registry.requests.RequestGetRegistryForSync;
import com.sydalia.infra.registry.requests.RequestRegistryFileProxySync;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class RegistryNewHandler extends Handler 
{
    public final static String SERVICE_ID = "in-new-registry";

	public RegistryNewHandler() throws PssInternalException 
	{
    }

    protected void fillRequestsTable() throws PssInternalException
    {
    	addRequestType("get-sync-files"    ,RequestGetRegistryForSync.class);
    	addRequestType("sync-proxy-registry-file"    ,RequestRegistryFileProxySync.class);
    	addRequestType("sync-proxy-delete-registry-file"    ,RequestDeleteRegistryFile.class);
	}
    
}
