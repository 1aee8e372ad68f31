package com.sydalia.javaperf.analysis.model;

/**
 * Holder for one critical validation error: its type ("XML", "GetCommandFailed",
 * "SetCommandFailed"), the error text and the path of the custom file it was
 * found in. All values are kept as given, and null is accepted.
 */
public class ValidationCritical {

	String type;
	String errorData;
	String customFilePath;

	public ValidationCritical(String type, String errorData, String customFilePath) {
		this.type = type;
		this.errorData = errorData;
		this.customFilePath = customFilePath;
	}

	public String getType() { return type; }

	public String getErrorData() { return errorData; }

	public String getCustomFilePath() { return customFilePath; }
}
