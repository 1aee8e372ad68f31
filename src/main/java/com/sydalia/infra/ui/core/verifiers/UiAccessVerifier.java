package com.sydalia.infra.ui.core.verifiers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.users.User;

import org.jdom.Element;

/**
 * interface of verifier, implemented for any verification to be performed prior to ui access.
 * 
 *
 */
public abstract class UiAccessVerifier {

	/**
	 * Returns true for full access and false for read-only. An implementation may throw to refuse
	 * access altogether.
	 */
	public abstract boolean verifyFullAccess(String p_uiIdentifier, Element p_request, User p_user)
			throws PssInternalException;

}
