/*
 * For each service named in the request, deletes its specific authentication configuration;
 * nothing is written to the response and no service is reinstalled.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class RequestSpecificAuthenticationDelete extends RequestSpecificAuthenticationAbstract {

	public static final String REQUEST_TYPE = "delete-specific-authentication";

	public RequestSpecificAuthenticationDelete() {
	}

	protected void handleService(String serviceName, Element response) throws PssInternalException {
		ServiceConfiguration.deleteSpecificConfiguration(serviceName);
	}

}
