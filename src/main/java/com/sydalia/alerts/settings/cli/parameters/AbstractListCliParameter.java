/*
 * Base for parameters whose value is a list. Both the parsed values and the query string come from
 * the AbstractListValidator that the factory returned for the subclass's validator name, and both
 * require validate to have completed first.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.alerts.settings.cli.validators.AbstractListValidator;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

public abstract class AbstractListCliParameter extends AbstractSimpleCliParameter
{

    public AbstractListCliParameter (String parameterName, String originalValue) throws PssInternalException
    {
        super (parameterName, originalValue);
    }



    @Override
    public String getValueForQuery () throws PssInternalException
    {

        return getListAsStringForQuery ();
    }

    public List<String> getValues () throws PssInternalException
    {
        verifyValidated ();
        // The cast requires that the subclass's validator name map to an AbstractListValidator in
        // ValidatorsFactory.
        return ((AbstractListValidator)getValidator ()).getValues();
    }


    public String getListAsStringForQuery () throws PssInternalException
    {
        verifyValidated ();
        return ((AbstractListValidator)getValidator ()).getListAsStringForQuery();
    }

    public String getAllIndication () throws PssInternalException
    {
        return getAllIndication (getValueForQuery ());
    }

    /**
     * Returns 1 only when the query string is all in single quotes, in any case: 'ALL' gives 1 and
     * 'MOM' gives 0. The argument must be non-null.
     */
    static public String getAllIndication (String parameter) throws PssInternalException
    {
        String rc;
        if (parameter.equalsIgnoreCase ("'all'"))
        {
            rc = "1";
        }
        else
        {
            rc = "0";
        }
        return rc;
    }
}
