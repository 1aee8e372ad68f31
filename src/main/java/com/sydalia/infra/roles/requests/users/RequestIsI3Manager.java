/*
 * Reports whether the user identified by the request's user-id parameter is an I3 manager, as
 * "true" or "false" in an is-i3-manager element. No logged-in user is read and no permission is
 * checked before answering.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Element;

public class RequestIsI3Manager implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "is-i3-manager";

	public void doWork(Element request, Element response) throws Throwable {

		int userId = RequestsCommonData.getUserIdParameter(request);
		
		User user = Users.getInstance().loadUserById(userId);
		
		boolean isI3Manager = user.isI3Manager();
		
		response.addContent(new Element("is-i3-manager").setText(Boolean.toString(isI3Manager)));
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}


}
