/*
 * Static entry points for roles handling: login builds an ExternalLogin from the caller's
 * credentials plus the configured server address and port, and canUserActivateRquest grants every
 * request.
 */
package com.sydalia.shared.util.roles;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.login.ExternalLogin;

import org.jdom.Element;

public class RolesManager {

	public static ExternalLogin login(String userName, String modifiablePassword, boolean passwordIsEncrypted)
			throws PssInternalException {
		// Creates two separate SiteConfigParms instances, one for the address and one for the
		// port.
		return new ExternalLogin(userName, modifiablePassword, passwordIsEncrypted, null, new SiteConfigParms().getI3FPServerAddress(), new SiteConfigParms().getI3FPServerPort());
	}

	public static boolean canUserActivateRquest(String userId, Element request) {

		// No permission check is done here; every user may activate requests.
		return true;
	}


}
