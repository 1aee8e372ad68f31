/*
 * Defines what every command-line parameter offers: whether a value was given, validation, and its
 * validator's name.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public interface CliParameter
{

	public abstract boolean hasBeenDefined();

	public abstract void validate() throws PssInternalException;

	public abstract String getValidatorName();

}
