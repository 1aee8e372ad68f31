/*
 * Deletes the user whose id is given in the request, handing the logged-in user to
 * Users.deleteUser as well; nothing is written to the response.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Element;

public class RequestDeleteUser implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "delete-user";

	public void doWork(Element request, Element response) throws Throwable {

		User user = RequestsCommonData.getUserLoggedIn(request);
		int parameterUserId = RequestsCommonData.getUserIdParameter(request);
		
		Users.getInstance().deleteUser(parameterUserId, user);
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}	
}
