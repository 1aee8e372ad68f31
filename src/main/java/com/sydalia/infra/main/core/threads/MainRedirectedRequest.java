/*
 * Runs a request on the main JVM, whichever JVM first receives it. Before anything else, the
 * request is stamped with the sending proxy id if it does not carry one. Outside the main JVM, the
 * request is forwarded to "/main" under the subclass's service id and request type, and the
 * reply's children are moved into response. In the main JVM, the calling thread is flagged as main
 * and realDoWork receives the stamped proxy id.
 */
package com.sydalia.infra.main.core.threads;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.Iterator;

import org.jdom.Element;

public abstract class MainRedirectedRequest implements InterfaceRequestXml 
{
	public static final String ELEMENT_PROXY = "sending-proxy-id";
	
	protected abstract String getServiceId();
	protected abstract String getRequestType();
	
	protected abstract void realDoWork(int proxyId, Element request, Element response)
			throws PssInternalException;

	@Override
	public final void doWork(Element request, Element response) throws PssInternalException
	{
		// Only a request with no proxy element yet gets stamped, so a forwarded request keeps the
		// id of the JVM that first sent it.
		if (request.getChildText(ELEMENT_PROXY) == null)
		{
			// This throws if the thread is already flagged as main, so stamping happens only on a
			// non-main thread.
			MainThread.verifyNotMainThread();
			
			int proxyId = RegisteredProductInfrastructure.TYPE_FOCAL.
								getInstalledDbInstallationAnywhereInDb().
								getProxy().
								getId();
			
			request.addContent(new Element(ELEMENT_PROXY).setText(Integer.toString(proxyId)));
		}
		
		if (!MainThread.isMainJvm())
		{
			Requestor requestor = new Requestor(getServiceId(), "/main");
			requestor.addRequest(getRequestType(), request);
			requestor.sendRequests();
			
			copyRequestorResponse(requestor, response);
		}
		else
		{
			// The element is required here; it was either added above or sent by the forwarding
			// JVM.
			int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, ELEMENT_PROXY);
			MainThread.setMainThread(true);
			realDoWork(proxyId, request, response);
		}
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	private void copyRequestorResponse(Requestor requestor, Element response)
	{
		Element requestorResponse = requestor.getFirstResponse();
		
		// The child list is live. Each child is taken off through the iterator before it is added
		// to response, because JDOM refuses to add an element that still has a parent.
		Iterator<?> children = requestorResponse.getChildren().iterator();
		while (children.hasNext())
		{
			Object child = children.next();
			children.remove();
			Element content = (Element)child;
			response.addContent(content.detach());
		}
	}
}
