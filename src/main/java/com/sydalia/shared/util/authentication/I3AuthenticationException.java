/*
 * Wraps authentication failures with a cause and message, and delegates to
 * CommunicationConnectException.isConnectError to decide whether this one counts as a connect
 * error.
 */
package com.sydalia.shared.util.authentication;

import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.PssInternalException;

public class I3AuthenticationException extends PssInternalException {

	public I3AuthenticationException(Throwable e, String message) {
		super(e, message);
	}
	
	public boolean isConnectError() {
		return CommunicationConnectException.isConnectError(this);
	}

}
