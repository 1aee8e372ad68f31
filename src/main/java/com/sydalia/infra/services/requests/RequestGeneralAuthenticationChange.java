/*
 * Replaces the general service authentication with the authentication element carried in the
 * request, then reinstalls the services through ServicesControl. Only PssInternalException is
 * wrapped, as an InfraException with error number 17702; any other failure propagates as thrown.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.infra.services.core.ServicesControl;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGeneralAuthenticationChange implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "change-authentication";

	public RequestGeneralAuthenticationChange() {
	}

	public InputStream getReturnedStream() throws Exception {
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable {
		try {

			Element authenticationElement = request.getChild("authentication");

			// Detaching cuts the element loose from the request document before it is handed to
			// ServiceConfiguration; if the request has no authentication child, getChild returns
			// null and this line throws NullPointerException.
			authenticationElement.detach();

			ServiceConfiguration serviceConfiguration = new ServiceConfiguration(authenticationElement);
			serviceConfiguration.updateServiceAuthentication();

			new ServicesControl().reinstallServices();
		} catch (PssInternalException e) {
			InfraException infraException = new InfraException(e, "Unable to update services authentication");
			infraException.setErrorNumber(17702);
			throw infraException;
		}
	}
}
