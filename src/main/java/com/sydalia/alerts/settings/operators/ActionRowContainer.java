/*
 * Holds one alert action row (action type, alert status, lasting period, parameters, text) and,
 * once bound, the metric, technology and instance set it applies to. Static factories build
 * type-specific templates that set only the action fields. The four-argument constructor copies a
 * template's action fields and attaches a metric, technology and instances.
 * ConfigureActionsOperator reads these bound rows to write database rows and to group proxy
 * messages.
 */
package com.sydalia.alerts.settings.operators;

import java.util.Set;

public class ActionRowContainer {
	private String m_technologyId;
	private String m_metricId;
	private Set<String> m_instances;
	private String m_actionType;
	private String m_alertStatus;
	private String m_lastingPeriod;
	private String m_parameters;
	private String m_text;
	
	public ActionRowContainer (String actionType, String alertStatus, String lastingPeriod, String parameters, String text) {
		m_actionType = actionType;
		m_alertStatus = alertStatus;
		m_lastingPeriod = lastingPeriod;
		m_parameters = parameters;
		m_text = text;
	}
	
	/**
	 * Chains to the five-argument constructor with the template's values, so only the metric,
	 * technology and instance set come from the arguments. The instance set is stored by reference
	 * as passed in.
	 */
	public ActionRowContainer (String technologyId, String metricId, Set<String> instances, ActionRowContainer templateAction) {
		this (	templateAction.getActionType(), 
				templateAction.getAlertStatus(),
				templateAction.getLastingPeriod(),
				templateAction.getParameters(),
				templateAction.getText());
		
		this.m_metricId = metricId;
		this.m_instances = instances;
		this.m_technologyId = technologyId;
	}
	
	public void setMetricId (String metricId) {
		m_metricId = metricId;
	}

	public String getActionType() {
		return m_actionType;
	}

	public String getAlertStatus() {
		return m_alertStatus;
	}

	public String getLastingPeriod() {
		return m_lastingPeriod;
	}

	public String getParameters() {
		return m_parameters;
	}
	
	public String getText () {
		return m_text;
	}

	/**
	 * The MOM, SCOM and SNMP templates fix alert status "1", lasting period "0", and empty
	 * parameters and text, so callers supply nothing.
	 */
	public static ActionRowContainer getMomRowTemplate() {
		return new ActionRowContainer("MOM", "1", "0", "", "");
	}
	
	public static ActionRowContainer getScomRowTemplate() {
		return new ActionRowContainer("SCOM", "1", "0", "", "");
	}
	
	public static ActionRowContainer getSnmpRowTemplate() {
		return new ActionRowContainer("SNMP", "1", "0", "", "");
	}

	/**
	 * The message-box and program templates pass null parameters, where the MOM/SCOM/SNMP
	 * templates pass empty strings. That null reaches the PARAMETERS query field and the proxy
	 * action details unchanged.
	 */
	public static ActionRowContainer getMessageRowTemplate(String alertStatus, String lastingPeriod, String text) {
		return new ActionRowContainer("MSG_BOX", alertStatus, lastingPeriod, null, text);
	}
	
	public static ActionRowContainer getMailRowTemplate(String alertStatus, String lastingPeriod, String parameters, String text) {
		return new ActionRowContainer("MAIL", alertStatus, lastingPeriod, parameters, text);
	}
	
	/**
	 * The server name is compared ignoring case, so "Alerts-Focal" yields PF_PROGRAM and any other
	 * name yields PP_PROGRAM. A null programServer throws NullPointerException.
	 */
	public static ActionRowContainer getProgramRowTemplate(String programServer, String alertStatus, String lastingPeriod, String text) {
		String actionType;
		
		if (programServer.equalsIgnoreCase("alerts-focal")) {
			actionType = "PF_PROGRAM";
		} else {
			actionType = "PP_PROGRAM";
		}
		
		return new ActionRowContainer(actionType, alertStatus, lastingPeriod, null, text);
	}
	
	public String getMetricId () {
		return m_metricId;
	}
	
	public Set<String> getInstances () {
		return m_instances;
	}
	
	/**
	 * The technology id is not included in this string, and null fields print as "null".
	 */
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		sb.append("MetricId:" + m_metricId);
		sb.append(";Instances:" + m_instances);
		sb.append(";ActionType:" + m_actionType);
		sb.append(";AlertStatus:" + m_alertStatus);
		sb.append(";LastingPeriod:" + m_lastingPeriod);
		sb.append(";Parameters:" + m_parameters);
		sb.append(";Text:" + m_text);
		return sb.toString();
	}
	
	public String getTechnologyId () {
		return m_technologyId;
	}
}
