package com.sydalia.javaperf.security;

import com.sydalia.shared.util.authentication.I3AuthenticatedUser;
import com.sydalia.shared.util.authentication.I3Authenticator;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Authenticates users against i3 FocalPoint (the "in-infra" login request of
 * I3Authenticator). Used where credentials come with each call, as in the web
 * service.
 */
public class I3AuthenticatorSecurityProvider {
	private static final I3AuthenticatorSecurityProvider instance = new I3AuthenticatorSecurityProvider();

	public static I3AuthenticatorSecurityProvider getInstance() {
		return instance;
	} /* end of getInstance method */

	private I3AuthenticatorSecurityProvider() {
	} /* end of constructor */

	/**
	 * Returns the token of the authenticated user. A rejected login throws
	 * AuthenticationException; when FocalPoint cannot be reached,
	 * SecuritySystemUnavailableException is thrown instead.
	 */
	public AuthenticationToken authenticate(String userId, String password)
		throws AuthenticationException, SecurityException {
		try {
			I3AuthenticatedUser user = new I3Authenticator().authenticateUser(userId, password, false);
			return new AuthenticationTokenImpl(user.getName(), password);
		} catch (PssInternalException e) {
			if (CommunicationConnectException.isConnectError(e)) {
				throw new SecuritySystemUnavailableException("Unable to reach i3 FocalPoint to authenticate user " + userId, e); //$NON-NLS-1$
			}
			throw new AuthenticationException("Authentication failed for user " + userId, e); //$NON-NLS-1$
		}
	} /* end of authenticate method */

	private static final class AuthenticationTokenImpl implements AuthenticationToken {
		private final String userName;
		private final String password;

		AuthenticationTokenImpl(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}

		public String toExternalForm() {
			return userName;
		}

		@Override
		public String toString() {
			return userName;
		}
	}
} /* end of I3AuthenticatorSecurityProvider class */
