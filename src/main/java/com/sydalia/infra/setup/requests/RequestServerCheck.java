/*
 * Answers a check-server request by passing the request and response elements to
 * ServerCheckOnProxy.checkOnProxyJvm; no stream is returned, so the result is whatever that call
 * writes into the response.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.setup.core.server.ServerCheckOnProxy;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestServerCheck implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "check-server";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		ServerCheckOnProxy.checkOnProxyJvm(request, response);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
