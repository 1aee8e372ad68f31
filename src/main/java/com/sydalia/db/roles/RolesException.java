/*
 * Exception for roles failures that carries an int error code, left at GENERAL_ERROR (-1) by
 * constructors taking no code, and a request id that callers set after construction.
 */
package com.sydalia.db.roles;

public class RolesException extends Exception {

	public static final int GENERAL_ERROR = -1;

	// Configurations
	public static final int PERMISSIONS_CONF_FILE_NOT_LOADED = 300;
	public static final int WRONG_PERMISSION_CONF_FOUND = 301;

	private static final long serialVersionUID = 1L;
	private int m_errorCode = GENERAL_ERROR;

	private String m_requestId = null;

	public RolesException(String message) {
		super(message);
	}

	public RolesException(String message, int errorCode) {
		super(message);
		m_errorCode = errorCode;
	}

	public RolesException(Throwable cause) {
		super(cause);
	}

	public RolesException(Throwable cause, int errorCode) {
		super(cause);
		m_errorCode = errorCode;
	}

	public RolesException(String message, Throwable cause) {
		super(message, cause);
	}

	public RolesException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		m_errorCode = errorCode;
	}

	/**
	 * Constructors that take a cause have already set it, so by Throwable's rules calling this on
	 * them throws IllegalStateException.
	 */
	public Throwable initCause(Throwable cause) {
		super.initCause(cause);
		return this;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public void setRequestId(String requestId) {
		m_requestId = requestId;
	}

	public String getRequestId() {
		return m_requestId;
	}
}
