/*
 * Holds the descriptive fields of one instance together with its proxy name. The fields are set
 * only by the constructor. They are read back either all at once as a JaxbInstanceRow or one at a
 * time by column name through getFieldValue, whose names are the public constants. Instances sort
 * by instance id.
 */
package com.sydalia.alerts.settings.handlers.metrics.operations;

import com.sydalia.infra.message.entities.JaxbInstanceRow;
import com.sydalia.shared.util.exception.PssInternalException;

public class AlertsInstanceForProxy implements Comparable<AlertsInstanceForProxy> {
	
	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String INSTANCE_NAME = "INSTANCE_NAME";
	/**
	 * The constant names and their values differ here and for the environment fields, so lookups
	 * must pass the value, such as "INSTANCE_APPTIER_ID", not "APPTIER_ID".
	 */
	public static final String APPTIER_ID = "INSTANCE_APPTIER_ID";
	public static final String APPTIER_NAME = "INSTANCE_APPTIER_NAME";
	public static final String ENVIRONMENT_ID = "INSTANCE_ENV_ID";
	public static final String ENVIRONMENT_NAME = "INSTANCE_ENV_NAME";
	public static final String INSTANCE_PROXY_NAME = "INSTANCE_PROXY_NAME";
	
	
	private String instanceId;
	private String instanceName;
	private String apptierId;
	private String apptierName;
	private String environmentId;
	private String environmentName;
	private String proxyName;


	public AlertsInstanceForProxy(String p_instanceId, String p_instanceName, String p_apptierId, String p_apptierName, String p_environmentId, String p_environmentName, String p_instanceProxyName) throws PssInternalException {
		
		this.instanceId = p_instanceId;
		this.instanceName = p_instanceName;
		this.apptierId = p_apptierId;
		this.apptierName = p_apptierName;
		this.environmentId = p_environmentId;
		this.environmentName = p_environmentName;
		this.proxyName = p_instanceProxyName;
		
	}
	
	
	public JaxbInstanceRow getJaxbRow() throws PssInternalException {
		
		JaxbInstanceRow rc = new JaxbInstanceRow();
		
		rc.setINSTANCEID(this.instanceId);
		rc.setINSTANCENAME(this.instanceName);
		rc.setINSTANCEAPPTIERID(this.apptierId);
		rc.setINSTANCEAPPTIERNAME(this.apptierName);
		rc.setINSTANCEENVID(this.environmentId);
		rc.setINSTANCEENVNAME(this.environmentName);
		rc.setINSTANCEPROXYNAME(this.proxyName);
		
		return rc;
		
	}

	
	/**
	 * Matching is exact and case-sensitive; e.g. "INSTANCE_ENV_NAME" returns the environment name,
	 * while "instance_env_name" or an unknown name returns null. A null name throws a
	 * NullPointerException.
	 */
	public String getFieldValue(String fieldName) throws PssInternalException {

		if(fieldName.equals(INSTANCE_ID)) {
			
			return this.instanceId;
			
		} else if(fieldName.equals(INSTANCE_NAME)) {
			
			return this.instanceName;
			
		} else if(fieldName.equals(APPTIER_ID)) {
			
			return this.apptierId;
			
		} else if(fieldName.equals(APPTIER_NAME)) {
			
			return this.apptierName;
			
		} else if(fieldName.equals(ENVIRONMENT_ID)) {
			
			return this.environmentId;
			
		} else if(fieldName.equals(ENVIRONMENT_NAME)) {
			
			return this.environmentName;
			
		} else if(fieldName.equals(INSTANCE_PROXY_NAME)) {
			
			return this.proxyName;
			
		}
		
		return null;
		
	}

	/**
	 * Plain String ordering of instance ids, so "AL1" sorts before "AS1" and "10" before "9"; a
	 * null instance id on either side throws a NullPointerException.
	 */
	@Override
	public int compareTo(AlertsInstanceForProxy other) {
		return this.instanceId.compareTo(other.instanceId);
	}


}
