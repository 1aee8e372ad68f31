/*
 * For each service named in the request, appends the XML of that service's specific configuration
 * to the response, so several names yield sibling elements in request order.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestSpecificAuthenticationGet extends RequestSpecificAuthenticationAbstract {

	public static final String REQUEST_TYPE = "get-specific-authentication";

	public RequestSpecificAuthenticationGet() {
	}

	protected void handleService(String serviceName, Element response) throws PssInternalException {
		ServiceConfiguration serviceConfiguration = ServiceConfiguration.getSpecificConfiguration(serviceName);

		response.addContent(serviceConfiguration.toXml());
	}

}
