/*
 * Checked exception type that adds no fields or behaviour of its own.
 */
package com.sydalia.ifweb.filterControl;

public class ServerBusyException extends Exception {

	private static final long serialVersionUID = 9029917669118882286L;

}
