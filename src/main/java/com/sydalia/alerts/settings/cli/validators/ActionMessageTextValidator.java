package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * This class is responsible for validate the action message text property 
 *
 */
public class ActionMessageTextValidator  extends AbstractSingleValueValidator {
	
	public ActionMessageTextValidator(String originalValue) throws PssInternalException {
		super(originalValue);
	}
	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		// Always true, so any text, including an empty string, passes.
		return true;
	}
	
	@Override
		public String getParameterName() {
			// This name is shared with ActionProgramValidator, so both report the same parameter.
			return "action-program"; // We have no separation in the CLI between message and program actions. They both have the same name
		}

	@Override
	public List<String> getListOfValidValues() {
		return null;
	}
}
