/*
 * Parameter second-action-program, checked by the action-program validator that
 * ActionProgramParameter also uses; queries receive the raw value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class SecondActionProgramParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-program";

    public SecondActionProgramParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-program";
	}
}
