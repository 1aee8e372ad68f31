package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This class is an abstract class for all validation class validator 
 *
 */
public abstract class AbstractValidator implements CliArgumentsValidator {
	
	/**
	 * Implementations report a bad value by throwing PssInternalException, not by returning a
	 * result.
	 */
	@Override
	public abstract void validate() throws PssInternalException;
	/**
	 * Text appended to the error message to tell the user how to correct the value.
	 */
	protected abstract String getExtendedError();
	
}
