/*
 * Declares a security provider's operations: checks whether a token is authenticated or expired,
 * logs in by user id and password, and converts between tokens and string keys.
 */
package com.sydalia.javaperf.security;

public interface SecurityProvider {
	boolean isAuthenticated(AuthenticationToken token);

	boolean isExpired(AuthenticationToken token);

	String getAuthenticationKey(AuthenticationToken token)
		throws SecurityException;

	AuthenticationToken authenticate(String userId, String password)
		throws AuthenticationException, SecurityException;

	AuthenticationToken getToken(String authenticationKey)
		throws SecurityException;
} /* end of SecurityProvider interface */
