/*
 * Second-action counterpart of ActionEmailContentParameter; the two share one validator name, so
 * they accept the same values, and queries receive the raw string unchanged.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Parameter "second-action-email-content", validated as email content.
 */
public class SecondActionEmailContentParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-email-content";

    public SecondActionEmailContentParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-email-content";
	}
}
