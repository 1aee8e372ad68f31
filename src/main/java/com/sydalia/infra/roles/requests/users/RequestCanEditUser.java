/*
 * Works as a guard that writes nothing to the response. It returns normally when the logged-in
 * user has administrate-execute permission on the I3 technology across all proxies. Otherwise it
 * throws an InfraException carrying UI message 17812, so the caller reads the answer from success
 * or failure.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.InputStream;

import org.jdom.Element;

public class RequestCanEditUser implements InterfaceRequestXml {
	
	public static final String REQUEST_TYPE = "can-edit-user";

	public void doWork(Element request, Element response) throws Throwable {

		User user = RequestsCommonData.getUserLoggedIn(request);
		
		if (user.hasPermissionOnI3TechnologyAllProxies(UserPermissionsManager.ADMINISTRATE_EXECUTE)){
			return;
		}
		UiMessage message = new UiMessage(17812);
		throw new InfraException(message);
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
}
