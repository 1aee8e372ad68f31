/*
 * Second-action counterpart of ActionEmailAddressParameter; the two share one validator name, so
 * they accept the same values, and queries receive the raw string.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Parameter "second-action-email-address", validated as an email address.
 */
public class SecondActionEmailAddressParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "second-action-email-address";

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
