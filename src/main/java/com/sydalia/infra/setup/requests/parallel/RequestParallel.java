/*
 * Applies a GUI parallel-session request to the shared ParallelSessions instance: the whole
 * request element is parsed into a ParallelRequest and passed to update, and nothing is written to
 * the response.
 */
package com.sydalia.infra.setup.requests.parallel;

import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestParallel implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "parallel";
	
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		ParallelRequest information = new ParallelRequest(request);
		ParallelSessions.getInstance().update(information);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
