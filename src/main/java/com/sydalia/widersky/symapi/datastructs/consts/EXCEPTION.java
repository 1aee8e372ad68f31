package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Failure of a call to the native API executable: the error the executable reported, or why the
 * call could not be made or its answer could not be read.
 */
public class EXCEPTION extends Exception {
	private static final long serialVersionUID = 1L;
	private final String errorMessage;

	public EXCEPTION(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	public EXCEPTION(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
