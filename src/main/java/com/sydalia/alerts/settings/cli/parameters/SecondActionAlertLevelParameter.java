/*
 * Parameter second-action-alert-level, checked by the same action-alert-level validator as the
 * first action's level; unlike ActionAlertLevelParameter, it passes the raw text to queries, not a
 * numeric code.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class SecondActionAlertLevelParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-alert-level";

    public SecondActionAlertLevelParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-alert-level";
	}
}
