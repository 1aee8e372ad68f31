/*
 * Decides whether the logged-in user has full access to the UI named in the request and adds the
 * answer to the response as a full-access element. One lazily created instance holds the verifier
 * chain: a permission-based verifier runs first, then a rule-based one. The answer is true only if
 * each verifier returns true. If a verifier throws, the exception reaches the caller and no
 * element is added.
 */
package com.sydalia.infra.ui.core;

import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.ui.core.verifiers.UiAccessVerifier;
import com.sydalia.infra.ui.core.verifiers.UiAccessVerifierSpecific;
import com.sydalia.infra.ui.core.verifiers.permissions.UiAccessVerifierPermissions;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.LinkedList;

import org.jdom.Element;

public class UiAccessManager {

	public static UiAccessManager m_instance = null;

	private LinkedList<UiAccessVerifier> m_verifiers;

	/*
	 * singleton.
	 */
	private UiAccessManager() throws PssInternalException {
		loadVerifiers();
	}

	/*
	 * loads verifiers.
	 */
	private void loadVerifiers() throws PssInternalException {

		m_verifiers = new LinkedList<UiAccessVerifier>();

		// Order matters: the loop stops at the first false, so the specific verifier runs only
		// after the permission check grants full access.
		m_verifiers.add(new UiAccessVerifierPermissions());

		m_verifiers.add(new UiAccessVerifierSpecific());
	}

	/**
	 * check the if the given ui verification key has full access by the user.
	 * 
	 * @param p_request
	 * @param p_response
	 * @throws PssInternalException
	 */
	public void checkAccess(Element p_request, Element p_response) throws PssInternalException {

		boolean fullAccess = true;

		String uiIdentifier = p_request.getChildText("ui-identifier");

		User user = RequestsCommonData.getUserLoggedIn(p_request);

		for (UiAccessVerifier iter : m_verifiers) {

			if (!iter.verifyFullAccess(uiIdentifier, p_request, user)) {
				fullAccess = false;
				break;
			}

		}

		p_response.addContent(new Element("full-access").setText(Boolean.toString(fullAccess)));
	}

	/**
	 * singleton getter.
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public static UiAccessManager getInstance() throws PssInternalException {

		// Created on the first call, so the verifiers and their registry definitions are built
		// once and then reused.
		if (m_instance == null) {

			m_instance = new UiAccessManager();
		}

		return m_instance;
	}

}
