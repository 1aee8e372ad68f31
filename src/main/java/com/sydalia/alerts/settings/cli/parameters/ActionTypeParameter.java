/*
 * Parameter action-type, checked by the action-type validator from the factory; it inherits
 * getValueForQuery, so queries receive the raw value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionTypeParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-type";

    public ActionTypeParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-type";
	}
}
