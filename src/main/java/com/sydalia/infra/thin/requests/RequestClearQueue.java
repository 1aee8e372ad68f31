/*
 * Handles the clear-queue XML request by emptying the thin server queue; nothing is written to the
 * response.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.thin.core.server.ThinServerQueue;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestClearQueue implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "clear-queue";
	
	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		ThinServerQueue queue = ThinServerQueue.getInstance();
		// When ThinServerQueue has no instance, the request completes without any effect.
		if ( queue == null )
		{
			return;
		}
		
		queue.clear();
		
	}
}
