/*
 * Sends one request of a given type to the roles service through a Requestor and returns the first
 * response. Every overload ends in the six-argument method, which picks the target. An explicit
 * server and port win unless the install framework CLI flag is set. Otherwise a non-empty alias is
 * used, and failing that, main.
 */
package com.sydalia.shared.util.roles.requestors;

import com.sydalia.infra.cli.drivers.install.DriverFramework;
import com.sydalia.infra.roles.RolesLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.requests.Requestor;

import org.jdom.Element;

/**
 * Handles send Roles requests.
 * <p>
 * When neither a server nor an alias is given, the Roles request is sent to main.
 */
public abstract class RolesRequestor {

	/**
	 * Name of the root element that request payloads are built under.
	 */
	static public String	REQUEST_DATA	= "data";

	protected Element sendRolesRequest(String requestType, Element requestData) throws PssInternalException {
		return sendRolesRequest(requestType, requestData, null, null, 0, null);
	}

	protected Element sendRolesRequest(String requestType, Element requestData, String alias)
			throws PssInternalException {
		return sendRolesRequest(requestType, requestData, null, null, 0, alias);
	}

	protected Element sendRolesRequest(String requestType, Element requestData, String alternativeEncryptionFolder, String serverFullName, int port)
			throws PssInternalException {
		return sendRolesRequest(requestType, requestData, alternativeEncryptionFolder, serverFullName, port, null);
	}

	protected Element sendRolesRequest(String requestType, Element requestData, String alternativeEncryptionFolder, String serverFullName, int port,
			String alias) throws PssInternalException {
		Requestor requestor;
		// A server given while the install framework CLI flag is set is ignored, so the request
		// falls through to the alias or to main.
		if ((serverFullName != null) && (!DriverFramework.m_installFwCli)) {
			debug("role request of type " + requestType + " is about to be sent to server '(" + serverFullName + "," + port + ")'");
			requestor = new Requestor("in-roles", serverFullName, port);
		} else if ((alias != null) && (!alias.equals(""))) {
			debug("role request of type " + requestType + " is about to be sent to alias '" + alias + "'");
			requestor = new Requestor("in-roles", alias);
		} else {
			debug("role request of type " + requestType + " is about to be sent to main");
			requestor = new Requestor("in-roles", "/main");
		}
		// The two shortest overloads pass null here, so the requestor gets a null encryption
		// folder.
		requestor.setEncryptionFolder(alternativeEncryptionFolder);
		requestor.addRequest(requestType, requestData);
		requestor.sendRequests();
		return requestor.getFirstResponse();
	}

	/**
	 * At FINE level, logs the message and the stack trace of a freshly made exception, which shows
	 * the call path that sent the request.
	 */
	private void debug(String message) throws PssInternalException {
		if (RolesLogger.getLogger().isLoggerLevelEnabled(Level.FINE)) {
			RolesLogger.getLogger().fine(message);
			RolesLogger.getLogger().fine(new PssInternalException().getMessageStackTrace());
		}
	}
}
