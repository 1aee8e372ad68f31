package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Uses the same name and validator as SecondActionProgramParameter.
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

		return "action-program";
	}
}
