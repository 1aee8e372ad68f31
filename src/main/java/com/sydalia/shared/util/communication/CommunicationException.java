/*
 * Checked communication failure that keeps its flags as PssInternalException internal data. The
 * constructor that takes a cause copies the timeout and connect-error flags from that cause, so
 * callers can test the wrapper instead of walking the chain.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InterruptedIOException;

public class CommunicationException extends PssInternalException {

	/**
	 * Keys for internal data; CommunicationConnectException sets and tests them.
	 */
	protected static final String CONNECT_ERROR = "my_connect_error";
	protected static final String UNKNOWN_HOST_ERROR = "unknown_host_error";
	protected static final String CONNECT_TIMEOUT_ERROR = "connect_timeout_error";

	public CommunicationException(String s, Throwable e) {
		super(e, s);
		inheritCheck(e);
	}

	public CommunicationException(String s) {
		super(s);
	}

	public CommunicationException() {

	}

	private void inheritCheck(Throwable e) {
		if (isTimeoutError(e)) {
			setIsTimeout();
		}

		if (e instanceof CommunicationIOException) {
			CommunicationIOException ce = (CommunicationIOException) e;
			if (ce.isConnectError()) {
				setInternalData(CONNECT_ERROR, "true");
			}
		}
	}

	public boolean isInterrupted() {
		if (getInternalData("timeout_error") != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for InterruptedException, for any InterruptedIOException (socket timeouts included), or
	 * for anything carrying timeout_error internal data.
	 */
	public static boolean isTimeoutError(Throwable e) {
		if (e instanceof InterruptedException) {
			return true;
		}
		if (e instanceof InterruptedIOException) {
			return true;
		}
		if (PssInternalException.getInternalData(e, "timeout_error") != null) {
			return true;
		}

		return false;
	}

}
