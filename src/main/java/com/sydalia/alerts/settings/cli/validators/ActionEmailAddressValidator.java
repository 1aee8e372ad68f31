package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for validate the action email address property 
 *
 */
public class ActionEmailAddressValidator  extends AbstractSingleValueValidator {
	
	// This is not a perfect pattern but it supports our validation requirements
	public static final Pattern EMAIL_PATTERN = Pattern.compile(".+@.+\\.[a-z]+");

	public ActionEmailAddressValidator(String originalValue) throws PssInternalException {
		super(originalValue);
	}
	
	@Override
	protected boolean validateValue(String value) throws PssInternalException {
		Matcher m = EMAIL_PATTERN.matcher(value);
		return m.matches();
		
	}
	
	@Override
		public String getParameterName() {
			return "action-email-address";
		}
	
	@Override
	protected String getExtendedError() {
		return "Verify you entered a valid email address in " + getParameterName();
	}
	
	@Override
	public List<String> getListOfValidValues() {
		// Null is safe here only because getExtendedError is overridden above.
		return null;
	}
	
	
}
