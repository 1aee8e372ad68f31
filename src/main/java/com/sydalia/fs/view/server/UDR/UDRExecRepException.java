/*
 * Report-generation exception carrying a resource id and parallel name and value arrays for
 * message parameters; the arrays are stored as passed.
 */
package com.sydalia.fs.view.server.UDR;

import com.sydalia.fs.repgen.RepGenException;

public class UDRExecRepException extends RepGenException {

	private String resouceId;
	private String[] paramName;
	private String[] paramValue;

	/**
	 * All three fields stay null here; UDRExecuteRequest throws this form after storing its error
	 * element separately.
	 */
	public UDRExecRepException() {
		super();
	}

	public UDRExecRepException(String resourceId, String message) {
		super(message);
		resouceId = resourceId;
	}

	public UDRExecRepException(String resourceId, String message,
			String[] name, String[] value) {
		super(message);
		resouceId = resourceId;
		paramName = name;
		paramValue = value;
	}

	public String getResourceId() {
		return resouceId;
	}

	public String[] getParamName() {
		return paramName;
	}

	public String[] getParamValue() {
		return paramValue;
	}
}
