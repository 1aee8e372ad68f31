/*
 * Checks a single action type against five known names. The static validateActionExist is also
 * used by ActionsValidator for each item of an action list.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for validate the action type value 
 *
 */
public class ActionTypeValidator  extends AbstractSingleValueValidator {
public ActionTypeValidator(String value) {
		super(value);
	}
	
	@Override
		public String getParameterName() {
			return "action-type";
		}

	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		return validateActionExist(value);
	}

	/**
	 * This method return true if the action string is valid.
	 */
	public static boolean validateActionExist(String action) {
		boolean rc = false;
		// The value is trimmed and passed through EnhancedString.lower before the comparison, so "
		// MAIL " is compared as "mail". A null action would throw NullPointerException on trim().
		action = EnhancedString.lower(action.trim());
		// Only these five lowercase names are accepted.
		if (action.equals("mail") || action.equals("snmp") || action.equals("program") || action.equals("message") || action.equals("mom")) {
			rc = true;
		}
		
		return rc;
	}
	
	@Override
	public List<String> getListOfValidValues() {
		// Shown upper-case in the error message, while validateActionExist compares against the
		// lowercase forms.
		List<String> rc = new ArrayList<String>();
		rc.add("MAIL");
		rc.add("SNMP");
		rc.add("PROGRAM");
		rc.add("MESSAGE");
		rc.add("MOM");
		return rc;
		}
}
