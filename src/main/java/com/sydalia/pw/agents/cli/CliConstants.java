/*
 * Argument names that the classification and mapping drivers register as valid and read by key.
 */
package com.sydalia.pw.agents.cli;

public class CliConstants {

	public static final String ARGUMENT_CLASSIFICATION_NAME = "classification-name";
	public static final String ARGUMENT_CLASSIFICATION_VALUE = "classification-value";
	
	public static final String ARGUMENT_INSTANCE_NAME = "instance-name";
	public static final String ARGUMENT_TECHNOLOGY_CODE = "tech-code";
	
}
