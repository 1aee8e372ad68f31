/*
 * Sets the activation flag of the affected instance-metric pairs and sends the full set of pairs
 * to MetricsActivationOperator. Only pairs that were affected get the new flag; the rest keep the
 * flag they had when loaded.
 */
package com.sydalia.alerts.settings.cli.actions;

import com.sydalia.alerts.settings.operators.MetricsActivationOperator;
import com.sydalia.alerts.settings.operators.OperatorInterface;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.Map;

public class ModifyMetricsActivationAction extends AbstractCliAction
{
	private boolean 		  m_enable;
		
	public ModifyMetricsActivationAction(String userId, Parameters parameters)
	{
		super(userId,parameters);
	}

	@Override
	protected void performAction() throws PssInternalException
	{
		Map<String,InstanceMetricsActivationContainer> allInstancesAndMetrics = getInstancesAndMetricsIncludingAllMetrics();
		Map<String,InstanceMetricsActivationContainer> affectedInstancesAndMetrics = getAffectedInstancesAndMetrics();
		
		int userId = getUserId();
		
		OperatorInterface operator = new MetricsActivationOperator(false);
		// The affected values are applied onto the full map before the parameters are built, so
		// the operator sees the updated flags.
		setAllMetricsByArgument(allInstancesAndMetrics,affectedInstancesAndMetrics.values());
		Map<String,Object> parameters = MetricsActivationOperator.buildParameters(userId,allInstancesAndMetrics);
		operator.operate(parameters);
	}

	/**
	 * Each affected key must be present in the full map: get returns null for a missing key, and
	 * calling setEnabled on it would throw. True becomes Y and false becomes N.
	 */
	private void setAllMetricsByArgument(Map<String, InstanceMetricsActivationContainer> allInstancesAndMetrics, Collection<InstanceMetricsActivationContainer> affectedInstancesAndMetrics)
	{
		char enabled;
		for (InstanceMetricsActivationContainer instanceMetricsActivation : affectedInstancesAndMetrics)
		{
			if (m_enable)
				enabled = 'Y';
			else
				enabled = 'N';
			allInstancesAndMetrics.get(instanceMetricsActivation.getKey()).setEnabled(enabled);
		}
	}

	@Override
	protected void AdditionalInitAndValidateParameters() throws PssInternalException
	{
		m_enable = getParameters().getParameterValueAsBoolean("enable",true);

	}

	@Override
	protected String getActionDescription()
	{
		return "setting metrics activation status";

	}
}
