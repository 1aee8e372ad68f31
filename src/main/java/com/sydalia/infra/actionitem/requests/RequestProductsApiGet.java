package com.sydalia.infra.actionitem.requests;

import com.sydalia.shared.util.actionitem.ActionItemManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Serves ActionItemManager of the products: the action items of the installation (or resource)
 * described in the request, pending or completed.
 */
public class RequestProductsApiGet implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "products-api-get";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		new ActionItemManager(request).loadAndDump(request, response);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
