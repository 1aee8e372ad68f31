package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This class is an interface for validator of the CLI arguments
 *
 */
public interface CliArgumentsValidator {
	
	/**
	 * This method is responsible for validating the CLI parameter
	 * @throws PssInternalException
	 */
	public void validate() throws PssInternalException;
}
