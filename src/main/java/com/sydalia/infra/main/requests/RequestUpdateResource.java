/*
 * Handles the update-ui-resource request, which needs an input stream. The resource is built from
 * that stream and saved in the proxy JVM.
 */
package com.sydalia.infra.main.requests;

import com.sydalia.shared.util.requests.InterfaceRequestXmlAndStream;
import com.sydalia.shared.util.ui.ResourceUpdater;

import java.io.InputStream;

import org.jdom.Element;

public class RequestUpdateResource implements InterfaceRequestXmlAndStream
{
	public static final String REQUEST_TYPE = "update-ui-resource";

	/**
	 * The XML-only form does nothing; all the work happens in the stream overload.
	 */
	@Override
	public void doWork(Element request, Element response) throws Throwable
	{}

	@Override
	public void doWork(Element request, InputStream in, Element response) throws Throwable
	{
		ResourceUpdater resourceUpdater = ResourceUpdater.produce(in);
		resourceUpdater.saveInProxyJvm();
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
