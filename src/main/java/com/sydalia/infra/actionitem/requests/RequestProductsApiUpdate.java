package com.sydalia.infra.actionitem.requests;

import com.sydalia.shared.util.actionitem.ActionItemManager;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

/**
 * Serves ActionItemManager of the products: adds or deletes the action item described in the
 * request.
 */
public class RequestProductsApiUpdate implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "products-api-update";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		new ActionItemManager(request).update(request);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
