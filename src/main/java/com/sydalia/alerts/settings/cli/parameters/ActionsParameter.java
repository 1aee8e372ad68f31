/*
 * List parameter action-types naming the kinds of metric action; the action-types list validator
 * parses and checks it.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

public class ActionsParameter extends AbstractListCliParameter
{
    public static final String NAME = "action-types";
    /**
     * Holds the same six action names as getAllActions, but quoted and joined with commas in
     * query-list form.
     */
    public static final String ALL_ACTIONS = "'MOM','SNMP','MAIL','PF_PROGRAM','PP_PROGRAM','MSGBOX'";

    public ActionsParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }



    @Override
    public String getValidatorName ()
    {
        return "action-types";
    }

    static public List<String> getAllActions ()
    {
        // Builds a new modifiable list on each call, so callers may change it; its order differs
        // from ALL_ACTIONS.
        List<String> allActions = new ArrayList<String> ();
        allActions.add ("MOM");
        allActions.add ("MAIL");
        allActions.add ("SNMP");
        allActions.add ("MSGBOX");
        allActions.add ("PP_PROGRAM");
        allActions.add ("PF_PROGRAM");

        return allActions;
    }
}
