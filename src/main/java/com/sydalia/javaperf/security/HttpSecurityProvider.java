package com.sydalia.javaperf.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A SecurityProvider for servlets: finds the token of the user a request comes
 * from and sends users who are not logged in to the login page.
 */
public interface HttpSecurityProvider extends SecurityProvider {
	/**
	 * Whether the request comes from a user who has no valid, unexpired token.
	 */
	boolean requiresRedirect(HttpServletRequest request);

	/**
	 * Redirects the request to the login page if it requires it; returns whether it did.
	 */
	boolean processAuthenticationRedirect(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Authenticates the user from the login page, hands the token to the browser and redirects
	 * it back to the page first asked for.
	 */
	boolean processAuthenticationRedirect(String key, String password, HttpServletRequest request,
		HttpServletResponse response)
		throws SecurityException;

	AuthenticationToken authenticate(HttpServletRequest request, String key, String password)
		throws AuthenticationException, SecurityException;

	/**
	 * The token carried by the request, or null when it carries none.
	 */
	AuthenticationToken getAuthenticationToken(HttpServletRequest request)
		throws SecurityException;
} /* end of HttpSecurityProvider interface */
