package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * This class is responsible for validate the action email content property 
 *
 */
public class ActionEmailContentValidator  extends AbstractSingleValueValidator {
	public ActionEmailContentValidator(String originalValue) throws PssInternalException {
		super(originalValue);
	}
	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		// You can put any value in action-email-content
		return true;
	}
	
	@Override
	public String getParameterName() {
		return "action-email-content";
	}
	@Override
	public List<String> getListOfValidValues() {
		// Null is returned because validation never fails for this parameter.
		return null;
	}
}
