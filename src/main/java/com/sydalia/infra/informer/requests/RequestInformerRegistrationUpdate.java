/*
 * Reloads the shared InformerRegistration instance each time this request is handled, ignoring the
 * request content, writing nothing to the response and returning no stream.
 */
package com.sydalia.infra.informer.requests;

import com.sydalia.infra.informer.core.InformerRegistration;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestInformerRegistrationUpdate implements InterfaceRequestXml
	{
	public void doWork(Element request, Element response) throws Throwable
		{
		InformerRegistration.reloadInstance();
		}
	public InputStream getReturnedStream() throws Exception
		{
		return null;
		}
	}
