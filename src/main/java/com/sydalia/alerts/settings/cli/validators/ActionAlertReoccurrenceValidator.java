/*
 * Accepts the action alert reoccurrence only as a positive whole number in int range. It replaces
 * the base error text with its own message.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * This class is responsible for validate the action alert reoccurrence property 
 *
 */
public class ActionAlertReoccurrenceValidator  extends AbstractSingleValueValidator {
	
	public ActionAlertReoccurrenceValidator(String originalValue) throws PssInternalException {
		super(originalValue);
	}
	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		try {
			// "3" passes. "0", "-2", "1.5", "abc" and null all fail; parse errors are caught below
			// and fall through to false.
			int intValue = Integer.parseInt(value);
			if (intValue>0)
				return true;
			} catch (Exception e) {
				// Case of parsing error - return false;
			}
		return false;
	}
	
	@Override
		public String getParameterName() {
			return "action-alert-reoccurrence";
		}
	
	@Override
	protected String getExtendedError() {
		// Replaces the base message, which would list getListOfValidValues; this validator returns
		// null there.
		return "Verify you entered a positive integer in " + "action-alert-reoccurrence";
	}
	
	@Override
	public List<String> getListOfValidValues() {
		return null;
	}
}
