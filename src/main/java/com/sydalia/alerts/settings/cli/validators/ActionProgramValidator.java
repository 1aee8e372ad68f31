package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * This class is responsible for validate the action program property 
 *
 */
public class ActionProgramValidator extends AbstractSingleValueValidator {
	public ActionProgramValidator(String originalValue) throws PssInternalException {
		super(originalValue);
	}
	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		// Currently we have no validation to the parameter
		return true;
	}
	
	@Override
		public String getParameterName() {
			return "action-program";
		}
	
	@Override
	public List<String> getListOfValidValues() {
		return null;
	}
}
