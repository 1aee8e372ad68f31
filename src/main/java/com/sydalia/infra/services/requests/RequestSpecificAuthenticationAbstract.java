/*
 * Base for requests that act on each service named in the request. doWork walks the children of
 * the services element in document order and passes the text of each child to the subclass's
 * handleService, which may append to the shared response.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public abstract class RequestSpecificAuthenticationAbstract implements InterfaceRequestXml {

	public RequestSpecificAuthenticationAbstract() {
	}

	protected abstract void handleService(String serviceName, Element response) throws PssInternalException;

	public InputStream getReturnedStream() throws Exception {
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable {

		Element servicesRoot = request.getChild("services");

		for (Element serviceElement : XmlUtility.getChildren(servicesRoot)) {
			String serviceName = serviceElement.getText();
			handleService(serviceName, response);
		}
	}

}
