/*
 * Accepts an action alert level only when it equals one of the two named levels, ignoring case.
 * The same constants build the valid-values list that the base class prints in its error message.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for validate the action alert level property 
 *
 */
public class ActionAlertLevelValidator extends AbstractSingleValueValidator {

	public static final String NEAR_CRITICAL_ALERT_LEVEL_NAME = "near-critical";
	public static final String CRITICAL_ALERT_LEVEL_NAME = "critical";
	
	public ActionAlertLevelValidator(String value) {
		super(value);
	}

	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		
		// Case-insensitive, so "Critical" and "NEAR-CRITICAL" pass. A null value would throw
		// NullPointerException here.
		if (value.equalsIgnoreCase(CRITICAL_ALERT_LEVEL_NAME) || value.equalsIgnoreCase(NEAR_CRITICAL_ALERT_LEVEL_NAME)) {
			return true;
		}
		
		return false;
	}
	@Override
		public String getParameterName() {
			return "action-alert-level";
		}
	
	@Override
	public List<String> getListOfValidValues() {
		// A new list on each call, in the order shown to the user: near-critical, then critical.
		List<String> rc = new ArrayList<String>();
		rc.add(NEAR_CRITICAL_ALERT_LEVEL_NAME);
		rc.add(CRITICAL_ALERT_LEVEL_NAME);
		return rc;
	}
	
}
