/*
 * Creates a user from the name, password and roles in the request, with the logged-in user passed
 * along to Users.addNewUser. The password arrives in the internal handler's encryption and is
 * converted to I3Encrypt form before it is handed on.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;

import java.io.InputStream;

import org.jdom.Element;

public class RequestAddNewUser implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "add-new-user";

	public void doWork(Element request, Element response) throws Throwable {

		User user = RequestsCommonData.getUserLoggedIn(request);
		String parameterUserName  = RequestsCommonData.getUserNameParameter(request);
		String parameterPassword = RequestsCommonData.getUserPasswordParameter(request);
		
		EncryptionHandlerI3Internal i3Encrypt = new EncryptionHandlerI3Internal();
		// Order matters: the value must first be decrypted with the internal handler, and only
		// then re-encrypted with I3Encrypt. The same two-step conversion is used by
		// updateEncryption in RequestChangePassword.
		parameterPassword = i3Encrypt.decrypt(parameterPassword);
		parameterPassword = (new I3Encrypt()).encrypt(parameterPassword);
		UserRoles roles   = RequestsCommonData.getUserRoles(request);
		
		Users.getInstance().addNewUser(parameterUserName, parameterPassword, roles, user);
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
}
