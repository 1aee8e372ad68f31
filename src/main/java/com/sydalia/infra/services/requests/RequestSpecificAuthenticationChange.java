/*
 * Applies a service-specific authentication setting and reinstalls each named service. doWork
 * builds one ServiceConfiguration from the whole request and stores it in a field before the base
 * class loops, so every handleService call reuses it. For each name the configuration is updated,
 * then the installed service is looked up and reinstalled with its init file.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.infra.services.core.ServiceData;
import com.sydalia.infra.services.core.ServicesControl;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

import org.jdom.Element;

public class RequestSpecificAuthenticationChange extends RequestSpecificAuthenticationAbstract {

	public static final String REQUEST_TYPE = "change-specific-authentication";

	private ServiceConfiguration m_serviceConfiguration;

	public RequestSpecificAuthenticationChange() {
	}

	public void doWork(Element request, Element response) throws Throwable {
		m_serviceConfiguration = new ServiceConfiguration(request);
		super.doWork(request, response);
	}

	protected void handleService(String serviceName, Element response) throws PssInternalException {
		try {
			// The update runs before the existence check, so a name with no installed service
			// still has its configuration updated before error 17732 is raised.
			m_serviceConfiguration.updateSpecificConfiguration(serviceName);

			ServicesControl servicesControl = new ServicesControl();

			LinkedList<ServiceData> servicesData = servicesControl.getServices();
			ServiceData serviceData = getServiceData(servicesData, serviceName);

			if (serviceData == null) {
				InfraException infraException = new InfraException(17732, "Service not exists");
				infraException.setParameter("service-name", serviceName);
				throw infraException;
			}

			servicesControl.reinstallService(serviceName, serviceData.getServiceInitFile());
		} catch (Exception e) {
			InfraException infraException = new InfraException(e, "Unable to update services authentication");
			infraException.setErrorNumberIfNotSet(17702);
			throw infraException;
		}
	}

	/**
	 * Suffix match, first hit wins: a requested name web would match an installed service named
	 * myweb. Returns null when nothing matches.
	 */
	private ServiceData getServiceData(LinkedList<ServiceData> servicesData, String serviceName) {
		for (ServiceData serviceData : servicesData) {
			if (serviceData.getServiceName().endsWith(serviceName)) {
				return serviceData;
			}
		}
		return null;
	}

}
