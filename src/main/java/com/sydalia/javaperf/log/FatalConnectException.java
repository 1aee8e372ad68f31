/*
 * ConnectException subtype with only a message constructor, so catch blocks can single it out.
 */
package com.sydalia.javaperf.log;

import java.net.ConnectException;

public class FatalConnectException extends ConnectException {

	private static final long serialVersionUID = 1L;

	public FatalConnectException(String s) {
		super(s);
	}
}
