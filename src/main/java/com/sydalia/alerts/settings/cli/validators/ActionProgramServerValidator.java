/*
 * Accepts one of two server names for the program action, ignoring case. The same constants build
 * the list printed when a value is rejected.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for validate the action program server property 
 *
 */
public class ActionProgramServerValidator extends AbstractSingleValueValidator {
	
	public final static String INSTANCE = "instance";
	public final static String ALERTS_FOCAL = "alerts-focal";
	
	public ActionProgramServerValidator(String value) {
		super(value);
	}
	
	/**
	 * Matching ignores case, so "Alerts-Focal" passes. The second test uses the literal
	 * "instance", which equals INSTANCE.
	 */
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		
		// Case 1 - alerts-focal
		if (value.equalsIgnoreCase(ALERTS_FOCAL)) {
			return true;
		}
		
		// Case 2 - instance
		if (value.equalsIgnoreCase("instance")) {
			return true;
		}
		
		// Any other value, including one with surrounding spaces, fails because nothing here trims
		// it.
		return false;
	}
	
	
	
	@Override
		public String getParameterName() {
			return "action-program-server";
		}
	
	@Override
	public List<String> getListOfValidValues() {
		// Built from the same constants that validateValue accepts, so the printed list matches
		// the check.
		List<String> rc = new ArrayList<String>();
		rc.add(INSTANCE);
		rc.add(ALERTS_FOCAL);
		return rc;
	}
	
}
