package com.sydalia.infra.ui.core.verifiers;

import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.users.User;

import org.jdom.Element;

/**
 * specific verifications are implemented here. for ui's that there isn't access is granted by the position of the user
 * but needs to abide to specific rules. there is usually some calculation done here as well.
 * 
 * 
 */
public class UiAccessVerifierSpecific extends UiAccessVerifier {

	@Override
	public boolean verifyFullAccess(String p_uiIdentifier, Element request, User user) throws PssInternalException {

		// A null identifier throws here, since equals is called on it.
		if (p_uiIdentifier.equals("admin.nodes.add")) {
			// Any failing pre-attach check is expected to throw, which ends the access check,
			// since this method always returns true.
			Attach.preAttachVerifications();
		}

		else if (p_uiIdentifier.equals("admin.environments.add")) {
		}

		return true;
	}

}
