/*
 * Parameter action-program-server, checked by the validator of the same name, which the
 * second-action server parameter shares; queries receive the raw value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionProgramServerParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-program-server";

    public ActionProgramServerParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-program-server";
	}
}
