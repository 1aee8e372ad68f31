package com.sydalia.sap.bi.communication;

/**
 * The general exception of the SAP BI code. It may carry an ID, so callers can tell a known case
 * apart (for example QueryExecutor.NO_COLLECTOR_EXCEPTION_ID); the ID is 0 when none is given.
 */
public class SapBiException extends Exception {

	private static final long serialVersionUID = -2716405390262715830L;

	private int id = 0;

	public SapBiException(String message) {
		super(message);
	}

	public SapBiException(String message, Throwable e) {
		super(message, e);
	}

	public SapBiException(String message, int id) {
		super(message);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
