/*
 * List parameter filter-instances-by-environment; its values and query string come from the list
 * validator of that name and can be read only after validate completes.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class EnvironmentsParameter extends AbstractListCliParameter
{
    public static final String NAME = "filter-instances-by-environment";

    public EnvironmentsParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
    public String getValidatorName ()
    {
        return "filter-instances-by-environment";
    }
}
