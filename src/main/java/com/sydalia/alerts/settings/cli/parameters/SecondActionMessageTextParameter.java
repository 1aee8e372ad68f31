/*
 * As a simple parameter, its raw text is also its query value; it is checked as message text
 * rather than as a program, although it is read under the same key as the program value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Uses the same name as SecondActionProgramParameter and the validator "action-message-text".
 */
public class SecondActionMessageTextParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-program";

    public SecondActionMessageTextParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-message-text";
	}
}
