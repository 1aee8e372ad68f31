/*
 * Parameter action-alert-level, checked by the action-alert-level validator; its query value is a
 * numeric level code rather than the raw text.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionAlertLevelParameter extends AbstractSimpleCliParameter
{
    private final static String NEAR_CRITICAL_ALERT_LEVEL = "1";
    private final static String CRITICAL_ALERT_LEVEL = "2";

    public static final String NAME = "action-alert-level";

    @Override
	public String getValueForQuery () throws PssInternalException
	{
		String rc;

		// Only critical, in any case, maps to 2; every other value, such as Warning, maps to 1.
		if (getOriginalValue ().equalsIgnoreCase ("critical"))
		{
			rc = CRITICAL_ALERT_LEVEL;
		}
		else
		{
			rc = NEAR_CRITICAL_ALERT_LEVEL;
		}

		return rc;
	}

    public ActionAlertLevelParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-alert-level";
	}
}
