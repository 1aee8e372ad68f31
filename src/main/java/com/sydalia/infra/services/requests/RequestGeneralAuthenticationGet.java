/*
 * Answers a request by appending the general service configuration, as XML from
 * ServiceConfiguration.getConfiguration, to the response; nothing in the request is read.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGeneralAuthenticationGet implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-listener-authentication";

	public RequestGeneralAuthenticationGet() {
	}

	/**
	 * Takes a service id but ignores it, appending the same general configuration that doWork
	 * returns.
	 */
	protected void handleService(String serviceId, Element response) throws PssInternalException {
		ServiceConfiguration serviceConfiguration = ServiceConfiguration.getConfiguration();

		response.addContent(serviceConfiguration.toXml());
	}

	/**
	 * Null means no stream output; all results travel in the response element.
	 */
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable {
		ServiceConfiguration serviceConfiguration = ServiceConfiguration.getConfiguration();
		response.addContent(serviceConfiguration.toXml());
	}

}
