/*
 * Holds one raw CLI value, and validate() hands it unchanged to the subclass's validateValue. A
 * false result becomes error 11908, carrying the parameter name and the value. The default
 * extended message lists getListOfValidValues through Utils, so a subclass's check and its list
 * are shown together.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * This class is an abstract class for all single value (not split by comma ",")validation class validator 
 *
 */
public abstract class AbstractSingleValueValidator extends AbstractValidator {

	private String m_value;
	public abstract String getParameterName();
	public abstract List<String> getListOfValidValues();
	
	public AbstractSingleValueValidator(String value) {
		m_value = value;
	}
	
	@Override
	public void validate() throws PssInternalException {
		// The value is neither trimmed nor null-checked here; subclasses receive it exactly as
		// given.
		String value = getValue();
		boolean rc = validateValue(value);
		
		if(!rc) {
			PssInternalException e = new PssInternalException("Invalid " + getParameterName() + " " + value + ". " + getExtendedError());
			e.setErrorNumber(11908);
			e.setParameter("item", getParameterName());
			e.setParameter("item_value", value);
			throw e;
			}
		
	}
	
	@Override
	protected String getExtendedError() {
		return "Verify you entered the " + getParameterName() + " name exactly as it appears in the screen." + "\n" +
				"Valid values are:" + "\n" + 
				Utils.getStringFromList(getListOfValidValues(), true);
	}
	
	protected abstract boolean validateValue(String value) throws PssInternalException;
	
	public String getValue() {return m_value;}

}
