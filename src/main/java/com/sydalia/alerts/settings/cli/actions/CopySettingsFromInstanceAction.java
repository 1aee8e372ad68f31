/*
 * Copies metric settings from one source instance to target instances through
 * MetricsSettingsCopyOperator. Validation builds the source instance from four parameters and
 * reads which properties to copy. It requires a defined source and either a target instance or
 * target environments. performAction loads the metric ids for the source technology and the chosen
 * metric groups. It then collects the target instances, drops the source from them and stops with
 * an error if none are left.
 */
package com.sydalia.alerts.settings.cli.actions;

import com.sydalia.alerts.settings.cli.parameters.InstanceParameter;
import com.sydalia.alerts.settings.cli.parameters.MetricPropertiesParameter;
import com.sydalia.alerts.settings.operators.MetricsSettingsCopyOperator;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CopySettingsFromInstanceAction extends AbstractCliAction
{
	/**
	 * Set in AdditionalInitAndValidateParameters. Its instance id and technology id drive both the
	 * metric query and the exclusion of the source from the targets.
	 */
	private InstanceParameter 		  		m_sourceInstance;
	private MetricPropertiesParameter 		m_metricProperties;
	
	public CopySettingsFromInstanceAction(String userId, Parameters parameters)
	{
		super(userId,parameters);
	}

	@Override
	protected void performAction() throws PssInternalException
	{
		MetricsSettingsCopyOperator operator = new MetricsSettingsCopyOperator(false);
		Map<String,Object> parameters = buildParameters();
		operator.operate(parameters);
	}
		
	private Map<String, Object> buildParameters() throws PssInternalException
	{
		// Metrics come from the source's technology, so only metrics of that technology are
		// copied.
		List<String> metricIds = getMetricList();
		
		Set<String> instanceIds = getInstances();
		// The source never receives its own settings. If the only target is the source itself, the
		// set becomes empty and error 11917 follows.
		instanceIds.remove(m_sourceInstance.getInstanceId());
		
		if (instanceIds.size() == 0)
		{
			InfraException e = new InfraException(null,"There are no instances in your criteria except the source instance. Therefore the action is aborted.");
			e.setErrorNumber(11917);
			throw e;
		}
		
		// The isScheduling, isThresholds and isActions flags select which settings categories are
		// copied. The HashSet of targets is copied into a list, so its order is unspecified.
		return MetricsSettingsCopyOperator.buildParameters
		(
			getUserId(),
			m_sourceInstance.getInstanceId(),
			m_sourceInstance.getInstanceTechnologyId(),
			m_metricProperties.isScheduling(),
			m_metricProperties.isThresholds(),
			m_metricProperties.isActions(),
			metricIds,
			new ArrayList<String>(instanceIds)
		);
	}
	
	/**
	 * A defined target instance wins over environments. It is checked against the alerts tables
	 * and used alone; otherwise every instance returned for the environments is collected.
	 * Duplicates collapse because the result is a set.
	 */
	private Set<String> getInstances() throws PssInternalException
	{
		Set<String> rc = new HashSet<String>();
		
		if (getTargetInstance().hasBeenDefined())
		{
			Hashtable<String,String> queryParameters = new Hashtable<String,String>();
			queryParameters.put("INSTANCE_ID",getTargetInstance().getInstanceId());
			I3DbQuery query = new I3DbQuery("CheckInstanceExistsInNodeCombinationTable","in_alerts_settings.xml",queryParameters);
			// If the lookup returns no row, the target is unknown and error 11922 is raised
			// instead of copying to it.
			if (!query.skipToNextRow())
			{
				PssInternalException e = new PssInternalException("The instance you entered as target instance doesn't exist in Alerts. \nVerify that Alerts Point is up and running.");
				e.setErrorNumber(11922);
				throw e;
			}
			rc.add(getTargetInstance().getInstanceId());
		}
		else
		{
			Hashtable<String,String> queryParameters = new Hashtable<String,String>();
			queryParameters.put("ENVIRONMENTS_ALL_IND",getEnvrionments().getAllIndication());
			queryParameters.put("ENVIRONMENTS",getEnvrionments().getValueForQuery());
			I3DbQuery query = new I3DbQuery("GetInstancesByEnvironments","in_alerts_settings.xml",queryParameters);
			while (query.skipToNextRow())
			{
				rc.add(query.getCurrentRowColumnValue("INSTANCE_ID"));
			}
		}
		
		return rc;
	}

	/**
	 * Returns every metric id of the source technology within the selected metric groups, in query
	 * order. The all-indication flag is passed alongside the group values.
	 */
	private List<String> getMetricList() throws PssInternalException
	{
		List<String> rc = new ArrayList<String>();
		
		Hashtable<String,String> queryParameters = new Hashtable<String,String>();
		queryParameters.put("TECHNOLOGY_ID",m_sourceInstance.getInstanceTechnologyId());
		queryParameters.put("METRIC_GROUPS_ALL_IND",getMetricGroups().getAllIndication());
		queryParameters.put("METRIC_GROUPS",getMetricGroups().getValueForQuery());

		I3DbQuery query = new I3DbQuery("GetMetricsListByTechnologyAndMetricGroups","in_alerts_settings.xml",queryParameters);
		while (query.skipToNextRow())
		{
			rc.add(query.getCurrentRowColumnValue("INDICATOR_ID"));
		}
		
		return rc;
	}

	@Override
	protected void AdditionalInitAndValidateParameters() throws PssInternalException
	{
		m_sourceInstance = new InstanceParameter(getParameters().getParameterValue("source-instance-name",true),getParameters().getParameterValue("source-instance-server-name",true),getParameters().getParameterValue("source-instance-technology-code",true),getParameters().getParameterValue("source-instance-proxy-alias",true));
		m_sourceInstance.validate();
		m_metricProperties = new MetricPropertiesParameter(getParameters().getParameterValue("source-instance-metric-properties",true));
		m_metricProperties.validate();
		
		// Checked after validate, so a source whose four values were all left empty reaches this
		// error (11912) rather than the query stage.
		if (!m_sourceInstance.hasBeenDefined())
		{
			PssInternalException e = new PssInternalException("You must define a source instance to copy settings from.");
			e.setErrorNumber(11912);
			throw e;
		}
		
		// At least one target selector is needed. When both are set, getInstances uses only the
		// target instance.
		if (!getTargetInstance().hasBeenDefined() && !getEnvrionments().hasBeenDefined())
		{
			PssInternalException e = new PssInternalException("You must define either target instance or target environments' instances for this action to be performed.");
			e.setErrorNumber(11909);
			throw e;
		}
	}

	@Override
	protected String getActionDescription()
	{
		return "copying settings from another instance";
	}
}
