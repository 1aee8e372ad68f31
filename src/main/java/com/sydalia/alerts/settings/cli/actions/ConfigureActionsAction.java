/*
 * Turns the configure-actions command-line parameters into a request and passes it to
 * ConfigureActionsOperator. AdditionalInitAndValidateParameters reads action-type first. For mom
 * or snmp it reads only the inform flag; for other types it reads the level, the reoccurrence, the
 * optional second-action level and reoccurrence, and the fields for message, mail or program. The
 * results are kept in the fields below. performAction then builds one ActionRowContainer per
 * technology-metric entry for each action and sends them with the user id and the activation map,
 * so validation must run before performAction.
 */
package com.sydalia.alerts.settings.cli.actions;

import com.sydalia.alerts.settings.cli.parameters.ActionAlertLevelParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionAlertReoccurrenceParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionEmailAddressParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionEmailContentParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionInformMomSnmpLevelChangingParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionMessageTextParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionProgramParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionProgramServerParameter;
import com.sydalia.alerts.settings.cli.parameters.ActionTypeParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionAlertLevelParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionAlertReoccurrenceParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionEmailAddressParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionEmailContentParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionMessageTextParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionProgramParameter;
import com.sydalia.alerts.settings.cli.parameters.SecondActionProgramServerParameter;
import com.sydalia.alerts.settings.operators.ActionRowContainer;
import com.sydalia.alerts.settings.operators.ConfigureActionsOperator;
import com.sydalia.alerts.settings.operators.OperatorInterface;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigureActionsAction extends AbstractCliAction
{
	/**
	 * Names matched against the action-type value. mom and snmp skip the level, reoccurrence and
	 * second action. scom reads the level and reoccurrence but no extra fields. message, mail and
	 * program each also read their own text, address or program values.
	 */
	public static final String MOM_ACTION_TYPE = "mom";
	public static final String SCOM_ACTION_TYPE = "scom";
	public static final String SNMP_ACTION_TYPE = "snmp";
	
	public static final String MESSAGE_ACTION_TYPE = "message";
	public static final String PROGRAM_ACTION_TYPE = "program";
	public static final String MAIL_ACTION_TYPE = "mail";
	
	private ActionTypeParameter						  m_action;
	
	private ActionAlertLevelParameter 			   	  m_levelParameter;
	private SecondActionAlertLevelParameter			  m_secondLevelParameter;
	
	private ActionAlertReoccurrenceParameter		  m_reoccurrenceParameter;
	private SecondActionAlertReoccurrenceParameter 	  m_secondReoccurrenceParameter;
	
	private ActionInformMomSnmpLevelChangingParameter m_informMomSnmpParameter;
	
	private ActionEmailAddressParameter 			  m_emailAddressParameter;
	private SecondActionEmailAddressParameter		  m_secondEmailAddressParameter;
	
	private ActionEmailContentParameter				  m_emailContentParameter;
	private SecondActionEmailContentParameter		  m_secondEmailContentParameter;

	private ActionMessageTextParameter				  m_messageTextParameter;
	private SecondActionMessageTextParameter		  m_secondMessageTextParameter;

	private ActionProgramParameter				  	  m_programParameter;
	private SecondActionProgramParameter			  m_secondProgramParameter;
	
	private ActionProgramServerParameter			  m_programServerParameter;
	private SecondActionProgramServerParameter		  m_secondProgramServerParameter;
	
	/**
	 * Both flags are set only during validation. m_isMomOrSnmp is set when action-type equals mom
	 * or snmp exactly. m_isSecondActionDefined can become true only in the other branch.
	 */
	private boolean m_isSecondActionDefined = false;
	private boolean m_isMomOrSnmp = false;
	
	public ConfigureActionsAction(String userId, Parameters parameters)
	{
		super(userId, parameters);
	}

	@Override
	protected void performAction() throws PssInternalException
	{
		// The activation map is used twice: it feeds the technology-metric grouping and is also
		// passed unchanged under INSTANCE_METRIC_ACTIVATION.
		Map<String,InstanceMetricsActivationContainer> instancesAndMetrics = getAffectedInstancesAndMetrics();
		int userId = getUserId();
		
		OperatorInterface operator = new ConfigureActionsOperator(false);
		Map<String,Object> parameters = buildParameters(userId,instancesAndMetrics);
		operator.operate(parameters);
	}

	/**
	 * Builds the map the operator reads, keyed by fixed names: userId,
	 * TECHNOLOGY_METRIC_INSTANCES_MAP, INSTANCE_METRIC_ACTIONS_MAP, INSTANCE_METRIC_ACTIVATION and
	 * ACTIONS. Level and reoccurrence are read from the first-action parameters and, if a second
	 * action exists, again from the second-action ones.
	 */
	private Map<String, Object> buildParameters(int userId, Map<String, InstanceMetricsActivationContainer> instancesAndMetrics) throws PssInternalException
	{
		Map<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("userId",userId);
		
		Map<String,TechnologyMetricInstancesContainer> technologyMetricInstances = buildTechnologyMetricInstances(instancesAndMetrics);
		parameters.put("TECHNOLOGY_METRIC_INSTANCES_MAP", technologyMetricInstances);
		
		String level = null;
		String reoccurence = null;
		
		// For mom or snmp the level and reoccurrence parameter fields were never created, so they
		// must not be read here; level and reoccurrence stay null for those templates.
		if (!m_isMomOrSnmp)
		{
			level = m_levelParameter.getValueForQuery();
			reoccurence = m_reoccurrenceParameter.getOriginalValue();
		}
		
		// The first template may come from a case-insensitive match, so it can be null when the
		// type matches none of the six names. Every row built from it then carries that null
		// template.
		ActionRowContainer actionRowTemplate = getFirstActionTemplate(m_action.getOriginalValue(), level, reoccurence);
		
		// The returned list is extended below, so the second action's rows are appended after the
		// first action's rows.
		List<ActionRowContainer> actions = getActionsList(technologyMetricInstances, actionRowTemplate);
				
		if (m_isSecondActionDefined)
		{
			// Cleared so the second template never inherits the first action's values when the
			// second-action fields are not read.
			level = null;
			reoccurence = null;
			
			if (!m_isMomOrSnmp)
			{
				level = m_secondLevelParameter.getValueForQuery();
				reoccurence = m_secondReoccurrenceParameter.getOriginalValue();
			}
			
			ActionRowContainer secondActionRowTemplate = getSecondActionTemplate(m_action.getOriginalValue(), level, reoccurence);
			// With three technology-metric entries and a second action, actions ends up holding
			// six rows: three per template.
			actions.addAll(getActionsList(technologyMetricInstances, secondActionRowTemplate));
		}
		
		parameters.put("INSTANCE_METRIC_ACTIONS_MAP", actions);
		parameters.put("INSTANCE_METRIC_ACTIVATION", instancesAndMetrics);
		
		List<String> actionsToRemoveBeforeInsert = new ArrayList<String>();
		// A single-element list holding the upper-cased action type; for example mail becomes
		// MAIL.
		actionsToRemoveBeforeInsert.add(EnhancedString.upper(m_action.getOriginalValue()));
		parameters.put("ACTIONS", actionsToRemoveBeforeInsert);
				
		return parameters;
	}

	/**
	 * Makes one row per value of the technology-metric map, each pairing its technology id, metric
	 * id and instance set with the same template object. An empty map gives an empty list.
	 */
	private List<ActionRowContainer> getActionsList(Map<String, TechnologyMetricInstancesContainer> technologyMetricInstances, ActionRowContainer actionRowTemplate) throws PssInternalException
	{
		List<ActionRowContainer> rc = new ArrayList<ActionRowContainer>();
		for (TechnologyMetricInstancesContainer technologyMetricInstancesContainer : technologyMetricInstances.values())
		{
			Set<String> instances = technologyMetricInstancesContainer.getInstances();
			ActionRowContainer row = new ActionRowContainer(technologyMetricInstancesContainer.getTechnologyId(),technologyMetricInstancesContainer.getMetricId(),instances,actionRowTemplate);
			rc.add(row);
		}
		return rc;
	}
	
	/**
	 * Picks the factory by action type, ignoring case, and passes the first-action parameter
	 * values. mom, scom and snmp templates take no arguments, and the result is null for any other
	 * type.
	 */
	private ActionRowContainer getFirstActionTemplate(String actionType, String level, String reoccurrence)
	{
		ActionRowContainer rc = null;
		if (actionType.equalsIgnoreCase(MOM_ACTION_TYPE))
		{
			rc = ActionRowContainer.getMomRowTemplate();
		}
		else if (actionType.equalsIgnoreCase(SCOM_ACTION_TYPE))
		{
			rc = ActionRowContainer.getScomRowTemplate();
		}
		else if (actionType.equalsIgnoreCase(SNMP_ACTION_TYPE))
		{
			rc = ActionRowContainer.getSnmpRowTemplate();
		}
		else if (actionType.equalsIgnoreCase(MESSAGE_ACTION_TYPE))
		{
			rc = ActionRowContainer.getMessageRowTemplate(level, reoccurrence, m_messageTextParameter.getOriginalValue());
		}
		else if (actionType.equalsIgnoreCase(MAIL_ACTION_TYPE))
		{
			rc = ActionRowContainer.getMailRowTemplate(level, reoccurrence, m_emailAddressParameter.getOriginalValue(), m_emailContentParameter.getOriginalValue());
		}
		else if (actionType.equalsIgnoreCase(PROGRAM_ACTION_TYPE))
		{
			rc = ActionRowContainer.getProgramRowTemplate(m_programServerParameter.getOriginalValue(), level, reoccurrence, m_programParameter.getOriginalValue());
		}
		return rc;
	}
	
	/**
	 * Mirrors getFirstActionTemplate but compares with equals, so case matters here. It also uses
	 * the second-action message, mail and program parameters, which are only initialised when a
	 * second action was detected.
	 */
	private ActionRowContainer getSecondActionTemplate(String actionType, String level, String reoccurrence)
	{
		ActionRowContainer rc = null;
		if (actionType.equals(MOM_ACTION_TYPE))
		{
			rc = ActionRowContainer.getMomRowTemplate();
		}
		else if (actionType.equals(SCOM_ACTION_TYPE))
		{
			rc = ActionRowContainer.getScomRowTemplate();
		}
		else if (actionType.equals(SNMP_ACTION_TYPE))
		{
			rc = ActionRowContainer.getSnmpRowTemplate();
		}
		else if (actionType.equals(MESSAGE_ACTION_TYPE))
		{
			rc = ActionRowContainer.getMessageRowTemplate(level, reoccurrence, m_secondMessageTextParameter.getOriginalValue());
		}
		else if (actionType.equals(MAIL_ACTION_TYPE))
		{
			rc = ActionRowContainer.getMailRowTemplate(level, reoccurrence, m_secondEmailAddressParameter.getOriginalValue(), m_secondEmailContentParameter.getOriginalValue());
		}
		else if (actionType.equals(PROGRAM_ACTION_TYPE))
		{
			rc = ActionRowContainer.getProgramRowTemplate(m_secondProgramServerParameter.getOriginalValue(), level, reoccurrence, m_secondProgramParameter.getOriginalValue());
		}
		return rc;
	}

	@Override
	protected void AdditionalInitAndValidateParameters() throws PssInternalException
	{
		// action-type is read and validated before anything else, because its value decides which
		// other parameters are read.
		String actionType = getParameters().getParameterValue("action-type",true);
		m_action = new ActionTypeParameter(actionType);
		m_action.validate();
		initParametersByActionType(m_action.getOriginalValue());
	}
	
	private void initParametersByActionType(String actionType) throws PssInternalException
	{
		Parameters parameters = getParameters();
		// The comparison is exact, so only the lower-case names take the mom/snmp branch.
		if (actionType.equals(MOM_ACTION_TYPE) || actionType.equals(SNMP_ACTION_TYPE))
		{
			m_isMomOrSnmp = true;
			m_informMomSnmpParameter = new ActionInformMomSnmpLevelChangingParameter(parameters.getParameterValue("action-inform-mom-snmp-on-level-changing",true));
			m_informMomSnmpParameter.validate();
		}
		else
		{
			initNonMomSnmpParameters(actionType , parameters);
		}
	}

	private void initNonMomSnmpParameters(String actionType, Parameters parameters) throws PssInternalException
	{
		// First-action level and reoccurrence are read and validated unconditionally for every
		// non-mom/snmp type, scom included.
		m_levelParameter = new ActionAlertLevelParameter(parameters.getParameterValue("action-alert-level",true));
		m_levelParameter.validate();
		
		m_reoccurrenceParameter = new ActionAlertReoccurrenceParameter(parameters.getParameterValue("action-alert-reoccurrence",true));
		m_reoccurrenceParameter.validate();
		
		// The second-action values are optional: each is validated only when a non-null value came
		// back, so an absent one passes without an error.
		m_secondLevelParameter = new SecondActionAlertLevelParameter(parameters.getParameterValue("second-action-alert-level", false));
		if (m_secondLevelParameter.getOriginalValue() != null)
		{
			m_secondLevelParameter.validate();
		}
		
		m_secondReoccurrenceParameter = new SecondActionAlertReoccurrenceParameter(parameters.getParameterValue("second-action-alert-reoccurrence",false));
		if (m_secondReoccurrenceParameter.getOriginalValue() != null)
		{
			m_secondReoccurrenceParameter.validate();
		}
		// a second action exists only when both its level and reoccurrence were given
		if (m_secondReoccurrenceParameter.hasBeenDefined() && m_secondLevelParameter.hasBeenDefined())
		{
			m_isSecondActionDefined = true;
		}
		
		// scom matches none of these branches, so it reads no type-specific fields.
		if (actionType.equals(MESSAGE_ACTION_TYPE))
		{
			initMessageActionParameters(parameters, m_isSecondActionDefined);
		}
		else if (actionType.equals(MAIL_ACTION_TYPE))
		{
			initMailActionParameters(parameters, m_isSecondActionDefined);
		}
		else if (actionType.equals(PROGRAM_ACTION_TYPE))
		{
			initProgramActionParameters(parameters, m_isSecondActionDefined);
		}
	}

	/**
	 * Program and program server are read for the first action. Their second-action counterparts
	 * are read only when both second level and reoccurrence were defined, which
	 * getSecondActionTemplate depends on.
	 */
	private void initProgramActionParameters(Parameters parameters, boolean isSecondActionDefined) throws PssInternalException
	{
		m_programParameter = new ActionProgramParameter(parameters.getParameterValue("action-program",true));
		m_programParameter.validate();
		
		m_programServerParameter = new ActionProgramServerParameter(parameters.getParameterValue("action-program-server",true));
		m_programServerParameter.validate();
		
		if (isSecondActionDefined)
		{
			m_secondProgramParameter = new SecondActionProgramParameter(parameters.getParameterValue("second-action-program",true));
			m_secondProgramParameter.validate();
			
			m_secondProgramServerParameter = new SecondActionProgramServerParameter(parameters.getParameterValue("second-action-program-server",true));
			m_secondProgramServerParameter.validate();
		}
	}

	/**
	 * Address and content are read for the first action. The second pair is read only when a
	 * second action was detected, which getSecondActionTemplate needs for mail.
	 */
	private void initMailActionParameters(Parameters parameters, boolean isSecondActionDefined) throws PssInternalException
	{
		m_emailAddressParameter = new ActionEmailAddressParameter(parameters.getParameterValue("action-email-address",true));
		m_emailAddressParameter.validate();
		
		m_emailContentParameter = new ActionEmailContentParameter(parameters.getParameterValue("action-email-content",true));
		m_emailContentParameter.validate();
		
		if (isSecondActionDefined)
		{
			m_secondEmailAddressParameter = new SecondActionEmailAddressParameter(parameters.getParameterValue("second-action-email-address",true));
			m_secondEmailAddressParameter.validate();
			
			m_secondEmailContentParameter = new SecondActionEmailContentParameter(parameters.getParameterValue("second-action-email-content",true));
			m_secondEmailContentParameter.validate();
		}
	}

	/**
	 * The message text parameters are filled from the action-program and second-action-program
	 * keys; the second one is read only when a second action exists.
	 */
	private void initMessageActionParameters(Parameters parameters, boolean isSecondActionDefined) throws PssInternalException
	{
		m_messageTextParameter = new ActionMessageTextParameter(parameters.getParameterValue("action-program",true));
		m_messageTextParameter.validate();
		
		if (isSecondActionDefined)
		{
			m_secondMessageTextParameter = new SecondActionMessageTextParameter(parameters.getParameterValue("second-action-program",true));
			m_secondMessageTextParameter.validate();
		}
	}


	@Override
	protected String getActionDescription()
	{
		return "configure actions";
	}
}
