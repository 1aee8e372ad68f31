/*
 * Rewrites the stored service passwords by calling ServiceConfiguration.updatePasswords; the
 * request and response elements are ignored.
 */
package com.sydalia.infra.services.requests;

import com.sydalia.infra.services.core.ServiceConfiguration;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestChangePasswordsEncryption implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "change-password-encryption";

	public RequestChangePasswordsEncryption() {
	}

	public InputStream getReturnedStream() throws Exception {
		return null;
	}

	/**
	 * Nothing is added to response, so success shows only as a return without an exception.
	 */
	public void doWork(Element request, Element response) throws Throwable {
		ServiceConfiguration.updatePasswords();
	}

}
