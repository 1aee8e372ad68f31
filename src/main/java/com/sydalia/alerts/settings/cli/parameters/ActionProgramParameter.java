/*
 * Parameter action-program, checked under the action-program validator name, which
 * SecondActionProgramParameter also uses; queries receive the raw value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionProgramParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-program";

    public ActionProgramParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-program";
	}
}
