package com.sydalia.portal.upgrade.util;

/**
 * Thrown when a row of exported data cannot be used to populate a table model.
 */
public class StagnantRowException extends Exception {

	private static final long serialVersionUID = 1L;

	public StagnantRowException(String msg) {
		super(msg);
	}
}
