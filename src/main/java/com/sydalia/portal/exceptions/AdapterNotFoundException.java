package com.sydalia.portal.exceptions;

/**
 * Thrown when an adapter named by a portlet is not defined in the adapters XML; the message is the adapter name.
 */
public class AdapterNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdapterNotFoundException(String msg) {
		super(msg);
	}
}
