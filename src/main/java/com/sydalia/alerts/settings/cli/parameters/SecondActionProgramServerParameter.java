/*
 * Parameter second-action-program-server, checked by the same action-program-server validator as
 * the first action's server; queries receive the raw value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class SecondActionProgramServerParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-program-server";

    public SecondActionProgramServerParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-program-server";
	}
}
