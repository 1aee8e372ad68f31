package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for validate the action inform MOM SNMP level changing property 
 *
 */
public class ActionInformMomSnmpLevelChangingValidator  extends AbstractSingleValueValidator {
	public ActionInformMomSnmpLevelChangingValidator(String originalValue) throws PssInternalException {
		super(originalValue);
	}
	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {

		try {
			// Only "true" or "false" are accepted
			return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
		} catch (Exception e) {
			// Case of parsing error - return false;
		}
	
		return false;
	}
	
	@Override
		public String getParameterName() {
			return "action-inform-mom-snmp-on-level-changing";
		}
	
	@Override
	public List<String> getListOfValidValues() {
		List<String> rc = new ArrayList<String>();
		rc.add("true");
		rc.add("false");
		return rc;
	}
}
