package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Uses the name "action-program" (the command line shares it with the program action) and the
 * validator "action-message-text".
 */
public class ActionMessageTextParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-program";

    public ActionMessageTextParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-message-text";
	}
}
