/*
 * Implements the command-line action that removes metric actions: it reads and validates the
 * action-types list, groups the affected instances and metrics into per-technology containers, and
 * hands these to a RemoveActionsOperator together with the user id and the action list.
 * AdditionalInitAndValidateParameters must run before performAction, because performAction reads
 * m_actionsToRemove.
 */
package com.sydalia.alerts.settings.cli.actions;

import com.sydalia.alerts.settings.cli.parameters.ActionsParameter;
import com.sydalia.alerts.settings.operators.OperatorInterface;
import com.sydalia.alerts.settings.operators.RemoveActionsOperator;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Map;

public class RemoveActionsAction extends AbstractCliAction
{
    /**
     * Null until AdditionalInitAndValidateParameters runs; getValues on it throws unless validate
     * has completed.
     */
    private ActionsParameter m_actionsToRemove = null;


    public RemoveActionsAction (String userId, Parameters parameters)
    {
        super (userId, parameters);
    }



    @Override
    protected void performAction () throws PssInternalException
    {
        Map<String, InstanceMetricsActivationContainer> instancesAndMetrics = getAffectedInstancesAndMetrics ();
        int userId = getUserId ();

        Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances = buildTechnologyMetricInstances (instancesAndMetrics);
        OperatorInterface operator = new RemoveActionsOperator (false);

        Map<String, Object> parameters = RemoveActionsOperator.buildParameters (userId, technologyMetricInstances, m_actionsToRemove.getValues ());
        operator.operate (parameters);
    }

    @Override
    protected void AdditionalInitAndValidateParameters () throws PssInternalException
    {
        String actions = getParameters ().getParameterValue ("action-types", true);
        m_actionsToRemove = new ActionsParameter (actions);
        // Validation runs the factory validator registered under the action-types name; getValues
        // in performAction depends on it.
        m_actionsToRemove.validate ();
    }

    @Override
    protected String getActionDescription ()
    {
        return "removing metric actions";
    }



}
