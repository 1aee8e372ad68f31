/*
 * Checked exception that the web service throws when a username and password pair fails
 * authentication.
 */
package com.sydalia.javaperf.ui.services.webservices;

import java.rmi.Remote;

public class AuthenticationException extends Exception implements Remote {

	public static final long serialVersionUID = 4356243956238974L;

	public AuthenticationException() {
		super();
	}
	
	public AuthenticationException(String msg) {
		super(msg);
	}
}
