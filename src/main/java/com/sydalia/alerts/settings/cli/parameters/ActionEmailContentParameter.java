/*
 * Parameter action-email-content; the factory validator of the same name checks it, and queries
 * receive the raw string unchanged.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionEmailContentParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-email-content";

    public ActionEmailContentParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-email-content";
	}
}
