/*
 * Maps a CLI parameter name to a new validator for its value; callers then call validate() on the
 * result. Names are compared exactly and in order. Filter, metric-set, action-types and
 * copy-from-instance-metric-properties get list validators. The other parameters get single-value
 * validators.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This class is a factory for creating validator classes  
 *
 */
public class ValidatorsFactory {

	/**
	 * Declares PssInternalException because the list validators that read from the database load
	 * their caches in their constructors.
	 */
	public static CliArgumentsValidator getValidtator(String parameterName, String originalValue) throws PssInternalException {
		
		CliArgumentsValidator rc = null;
		
		// A null parameterName throws NullPointerException here. Matching is case-sensitive, so
		// "Metric-Set" matches nothing.
		if (parameterName.equals("filter-instances-by-environment")) {
			rc = new EnvironmentsValidator(originalValue);
		} else if (parameterName.equals("filter-instances-by-technology")) {
			rc = new TechnologiesValidator(originalValue);
		} else if (parameterName.equals("metric-set")) {
			rc = new MetricGroupsValidator(originalValue);
		} else if (parameterName.equals("action-types")) {
			rc = new ActionsValidator(originalValue);
		} else if (parameterName.equals("action-type")) {
			rc = new ActionTypeValidator(originalValue);
		} else if (parameterName.equals("action-alert-level")) {
			rc = new ActionAlertLevelValidator(originalValue);
		} else if (parameterName.equals("action-alert-reoccurrence")) {
			rc = new ActionAlertReoccurrenceValidator(originalValue);
		} else if (parameterName.equals("action-email-address")) {
			rc = new ActionEmailAddressValidator(originalValue);
		} else if (parameterName.equals("action-email-content")) { 
			rc = new ActionEmailContentValidator(originalValue);
		} else if (parameterName.equals("action-inform-mom-snmp-on-level-changing")) { 
			rc = new ActionInformMomSnmpLevelChangingValidator(originalValue);
		} else if (parameterName.equals("action-message-text")) { 
			rc = new ActionMessageTextValidator(originalValue);
		} else if (parameterName.equals("action-program-server")) { 
			rc = new ActionProgramServerValidator(originalValue);
		} else if (parameterName.equals("action-program")) {
			rc = new ActionProgramValidator(originalValue);
		} else if (parameterName.equals("action-program")) {
			rc = new ActionProgramValidator(originalValue);
		} else if (parameterName.equals("copy-from-instance-metric-properties")) {
			rc = new MetricPropertiesValidator(originalValue);
		}
		
		// Returns null for any name not listed, e.g. "foo", so callers that call validate() on the
		// result need a null check.
		return rc;
	}
	
	

}
