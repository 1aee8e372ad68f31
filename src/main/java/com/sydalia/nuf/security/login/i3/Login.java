/*
 * Logs a user into the remote server. performLogin builds request parameters from the user and a
 * registry switch, renders the "requests/login.xml" template, sends it, and checks the reply for a
 * login error. It then writes id, admin flag, offset and the sent password value onto the passed
 * User. The reply must contain response/reports/general-details with USER_ID, I3_ADMINISTRATOR and
 * gmt-time children. Each getter chains getChild calls, and JDOM returns null for a missing child,
 * so a missing level ends in NullPointerException.
 */
package com.sydalia.nuf.security.login.i3;

import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.communication.i3.CommunicationServiceException;
import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.nuf.services.requests.RequestResourceException;
import com.sydalia.nuf.services.requests.RequestsResource;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import java.util.HashMap;
import java.util.Map;

import org.acegisecurity.userdetails.UserDetails;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The class is responsible for perform the login to the I3 server
 *
 */
public abstract class Login {

	public static UserDetails performLogin(UserDetails userDetails) throws CommunicationServiceException,
			PssInternalException, LoginException, RequestResourceException {
		Document loginResonse;
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userName", userDetails.getUsername());
		String clientAuth = getClientAutenticationModeFromRegistry();
		// When the registry enables client authentication, a fixed constant is sent as the
		// password and the user's own password is not used.
		if (clientAuth.equals("true")) {
			parameters.put("password", "I@OABLOMILEE");
		} else {
			parameters.put("password", new I3Encrypt().encrypt(userDetails.getPassword()));
		}
		// The mode string, always "true" or "false", is also passed into the request template.
		parameters.put("clientAutenticationMode", clientAuth);
		String loginRequest = new RequestsResource().getRequest("requests/login.xml", parameters);
		loginResonse = I3CommunicationService.sendAndReciveXml(loginRequest);
		// Must run before the getters below so an error reply surfaces as LoginException rather
		// than as missing elements.
		verifyAuthentication(loginResonse.getRootElement());
		// Only the exact text "true" makes the user an admin; any other value gives false.
		Boolean isAdmin = getUserIsAdmin(loginResonse.getRootElement()).equals("true");
		((User) userDetails).setUserEncPassword(parameters.get("password"));
		((User) userDetails).setUserId(getUserId(loginResonse.getRootElement()));
		((User) userDetails).setIsAdmin(isAdmin);
		((User) userDetails).setOffset(getLoginGmtTime(loginResonse.getRootElement()));
		// Returns the same object it received, now changed; callers must pass this package's User
		// or the casts above throw ClassCastException.
		return userDetails;
	}

	/**
	 * A missing value, any value other than exactly "true", or a registry read error all give
	 * "false".
	 */
	private static String getClientAutenticationModeFromRegistry() {
		String registryPath = "/registry/products/infrastructure/login/settings/use-client-authentication";
		try {
			String valueStr = QuickRegistry.getValue(registryPath);
			if (valueStr != null && valueStr.equals("true")) {
				return "true";
			} else {
				return "false";
			}
		} catch (PssInternalException e) {
			e.printStackTrace();
		}
		return "false";
	}

	private static String getUserId(Element rootElement) {
		return rootElement.getChild("response").getChild("reports").getChild("general-details").getChild("USER_ID")
				.getValue();
	}

	private static String getUserIsAdmin(Element rootElement) {
		return rootElement.getChild("response").getChild("reports").getChild("general-details")
				.getChild("I3_ADMINISTRATOR").getValue();
	}

	private static String getLoginGmtTime(Element rootElement) {
		return rootElement.getChild("response").getChild("reports").getChild("general-details").getChild("gmt-time")
				.getValue();
	}

	private static void verifyAuthentication(Element rootElement) throws LoginException {
		Element responseElement = rootElement.getChild("response");
		String reqDescription = responseElement.getAttributeValue("desc");
		// A reply counts as failed only when desc is "user login" and it has an error element with
		// a code child. Otherwise this returns without throwing.
		if (reqDescription != null && reqDescription.equals("user login")) {
			Element errorElement = responseElement.getChild("error");
			if (errorElement != null) {
				if (errorElement.getChild("code") != null) {
					UiMessage uiMessage = null;
					try {
						uiMessage = UiMessageXml.getUiMessage(errorElement, false, "error");
					} catch (PssInternalException e) {
					}
					// getText can throw PssInternalException; in that case a generic
					// LoginException message is used instead.
					try {
						throw new LoginException(uiMessage.getText());
					} catch (PssInternalException e) {
						throw new LoginException("Error extracting message from the resource bundle");
					}
				}
			}
		}
	}
}
