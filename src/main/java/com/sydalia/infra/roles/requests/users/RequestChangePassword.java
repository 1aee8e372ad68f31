/*
 * Changes the logged-in user's password. Non-admin users are refused with error 17889 while LDAP
 * management is on. The old, new and confirmation passwords are each converted from the internal
 * handler's encryption to I3Encrypt form by updateEncryption. checkConfirmed compares the new pair
 * as plain text, and only then does Users.changePassword receive the old and new values.
 */
package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;

import java.io.InputStream;

import org.jdom.Element;

public class RequestChangePassword implements InterfaceRequestXml {

	public static final String REQUEST_TYPE = "user-change-password";

	public void doWork(Element request, Element response) throws Throwable {

		User logedInUser = RequestsCommonData.getUserLoggedIn(request);
		// Admin users pass this check even when LDAP management is active, and continue to the
		// normal password change.
		if(!logedInUser.adminUser() && LDAPServices.isUsingLDAPManagment()){
			InfraException e = new InfraException(
					null,
					"LDAP configuration in registry is turned on, cannot change user password.");
					e.setErrorNumber(17889);
			throw e;
		}
		
		String oldPassword = RequestsCommonData.getUserPasswordParameter(request);
		oldPassword = updateEncryption(oldPassword);
		
		String newPassword = request.getChildText("new-password");
		newPassword = updateEncryption(newPassword);
		
		String newPasswordConfirm = request.getChildText("new-password-confirm");
		newPasswordConfirm = updateEncryption(newPasswordConfirm);
		
		// The confirmation is checked before changePassword is called, so a mismatch throws and
		// the stored password is never touched.
		checkConfirmed(newPassword, newPasswordConfirm);
		
		Users.getInstance().changePassword(logedInUser, oldPassword, newPassword);
	}

	/**
	 * Decrypts both I3Encrypt values and compares the plain text, returning quietly when they are
	 * equal; otherwise it throws InfraException 17884.
	 */
	private void checkConfirmed(String newPassword, String newPasswordConfirm) throws PssInternalException {
		
		I3Encrypt encrypt = new I3Encrypt();
		String decrypt1 = encrypt.decrypt(newPassword);
		String decrypt2 = encrypt.decrypt(newPasswordConfirm);

		if(decrypt1.equals(decrypt2))
			return;
		
		throw new InfraException(17884, "The 'confirm password' must be identicale to the 'New password'");
	}

	public InputStream getReturnedStream() throws Throwable {
		return null;
	}
	
	/**
	 * Decrypts with the internal handler, then re-encrypts the plain text with I3Encrypt,
	 * returning the re-encrypted string.
	 */
	private String updateEncryption(String encrypted) throws PssInternalException {
		EncryptionHandlerI3Internal i3Encrypt = new EncryptionHandlerI3Internal();
		encrypted = i3Encrypt.decrypt(encrypted);
		encrypted = (new I3Encrypt()).encrypt(encrypted);
		return encrypted;
	}
}
