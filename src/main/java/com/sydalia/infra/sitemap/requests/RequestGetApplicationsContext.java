/*
 * Answers the request with the caller's applications context: it logs the requesting user into the
 * infra database and moves the root element of the returned document into the response.
 */
package com.sydalia.infra.sitemap.requests;

import com.sydalia.infra.infraRequest.InfraDBUtils;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

public class RequestGetApplicationsContext implements InterfaceRequestXml {

	public final static String REQUEST_TYPE = "get-applications-context";

	@Override
	public InputStream getReturnedStream() throws Throwable {
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable {
		User whoIsLogin = RequestsCommonData.getUserLoggedIn(request);
		Document infraDoc = InfraDBUtils.login(whoIsLogin);
		Element data = infraDoc.getRootElement();
		// The root is detached first because JDOM will not add an element that still has a parent,
		// so addContent would throw without this step.
		data.detach();
		response.addContent(data);
	}

}
