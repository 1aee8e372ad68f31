/*
 * List parameter metric-set, naming the metric groups that a request covers.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

public class MetricGroupsParameter extends AbstractListCliParameter
{
    public static final String NAME = "metric-set";

    public MetricGroupsParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);
    }



    @Override
    public String getValidatorName ()
    {
        return "metric-set";
    }



    public boolean isMetricGroupInRequest (String metricGroup) throws PssInternalException
    {
        boolean rc = false;

        // The value all matches every group; otherwise the check is an exact, case-sensitive
        // List.contains. Both paths require validate to have completed.
        if (getAllIndication ().equals ("1"))
        {
            rc = true;
        }
        else
        {
            List<String> groups = getValues ();
            rc = groups.contains (metricGroup);
        }

        return rc;
    }


}
