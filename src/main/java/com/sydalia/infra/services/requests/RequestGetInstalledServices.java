/*
 * Lists the installed services reported by ServicesControl, writing the name and start name of
 * each into the response. The result has the shape services/service/{name, start-name}, with
 * service elements in the order of the returned list.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceData;
import com.sydalia.infra.services.core.ServicesControl;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;
import java.util.LinkedList;

import org.jdom.Element;

public class RequestGetInstalledServices implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "get-installed-services";

	public RequestGetInstalledServices() {
	}

	public InputStream getReturnedStream() throws Exception {
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable {
		ServicesControl servicesControl = new ServicesControl();

		LinkedList<ServiceData> servicesData = servicesControl.getServices();

		// The services element is appended even when the list is empty, so the response always
		// gains a services element, possibly with no children.
		Element servicesElement = new Element("services");

		for (ServiceData serviceData : servicesData) {
			Element serviceElement = new Element("service");

			serviceElement.addContent(new Element("name").setText(serviceData.getServiceName()));
			serviceElement.addContent(new Element("start-name").setText(serviceData.getServiceStartName()));

			servicesElement.addContent(serviceElement);
		}

		response.addContent(servicesElement);

	}
}
