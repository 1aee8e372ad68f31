/*
 * Validates a comma-separated list of action types, checking each value with
 * ActionTypeValidator.validateActionExist.
 */
package com.sydalia.alerts.settings.cli.validators;

import java.util.List;

/**
 * This class is responsible for validate the actions list 
 *
 */
public class ActionsValidator extends AbstractListValidator {

	public ActionsValidator(String orignalValue) {
		super(orignalValue);
	}

	@Override
	protected String getValidatorName() {
		return "action type";
	}
	
	@Override
	protected String validateValuesExist(List<String> tempActions) {
		String rc ="";
		
		for (String tempAction : tempActions) {
			// Stops at the first unknown action and returns it. For "mail,fax,sms" it reports
			// "fax"; if every value passes it returns "".
			if (!ActionTypeValidator.validateActionExist(tempAction)) {
				rc = tempAction;
				break;
			}
		}
		
		return rc;
	}

}
