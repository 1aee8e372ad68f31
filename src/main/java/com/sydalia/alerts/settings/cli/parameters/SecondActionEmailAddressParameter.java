package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Its NAME is "second-action-email-content", but it is validated as an email address.
 */
public class SecondActionEmailAddressParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-email-content";

    public SecondActionEmailAddressParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-email-address";
	}
}
