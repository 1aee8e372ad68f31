/*
 * Parameter action-alert-reoccurrence, checked by the validator of the same name; it inherits
 * getValueForQuery, so queries receive the raw value.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionAlertReoccurrenceParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-alert-reoccurrence";

    public ActionAlertReoccurrenceParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-alert-reoccurrence";
	}
}
