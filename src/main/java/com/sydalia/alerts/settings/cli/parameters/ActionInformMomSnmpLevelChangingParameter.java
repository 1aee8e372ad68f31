/*
 * Parameter action-inform-mom-snmp-on-level-changing, checked by the validator registered under
 * the same name; its query value is the raw string as supplied.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

public class ActionInformMomSnmpLevelChangingParameter extends AbstractSimpleCliParameter
{

    public static final String NAME = "action-inform-mom-snmp-on-level-changing";

    public ActionInformMomSnmpLevelChangingParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }

    @Override
	public String getValidatorName ()
	{

		return "action-inform-mom-snmp-on-level-changing";
	}
}
