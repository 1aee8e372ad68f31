/*
 * Parameter second-action-alert-reoccurrence, validated by the first action's
 * action-alert-reoccurrence validator and passed to queries unchanged.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class SecondActionAlertReoccurrenceParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-alert-reoccurrence";

    public SecondActionAlertReoccurrenceParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-alert-reoccurrence";
	}
}
