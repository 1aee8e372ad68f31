package com.sydalia.javaperf.security;

/**
 * The proof that a user has been authenticated by a SecurityProvider; its
 * external form is what the provider stores in the authentication cookie and
 * turns back into a token with getToken.
 */
public interface AuthenticationToken {
	String getUserName();

	String getPassword();

	String toExternalForm();
} /* end of AuthenticationToken interface */
