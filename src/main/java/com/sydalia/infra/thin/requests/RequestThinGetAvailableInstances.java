/*
 * Handles get-available-instances by letting ThinAvailableInstancesServer write its current list
 * into the response.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.thin.core.server.available.ThinAvailableInstancesServer;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestThinGetAvailableInstances implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-available-instances";
	
	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		ThinAvailableInstancesServer availableInstances	= ThinAvailableInstancesServer.getInstance();
		// Without that server instance, the response is returned with no instance data added.
		if ( availableInstances == null )
		{
			return;
		}
		
		availableInstances.dump(response);
	}
}
