/*
 * Splits a comma-separated CLI argument into trimmed values in the constructor, and validate()
 * then checks them. An empty list raises error 11907. A list whose first value is "all" passes
 * with no further checks. Otherwise the subclass's validateValuesExist returns an offending value,
 * and handleError turns it into error 11906. Subclasses supply that check and the name used in
 * messages.
 */
package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is an abstract class for all list (disperse by comma ",") validators 
 */
public abstract class AbstractListValidator extends AbstractValidator
{
	
	/**
	 * Filled once by splitList in the constructor and never reassigned afterwards.
	 */
	private List<String> m_values;

	public AbstractListValidator(String orignalValue)
	{
		m_values = splitList(orignalValue);
	}

	@Override
	public void validate() throws PssInternalException
	{
		// Null or empty input gives an empty list from splitList, so it lands in the 11907 branch.
		if(m_values.size()>0)
		{
			// Only the first value is compared with "all", ignoring case. So "ALL" passes, while
			// "x,all" still sends both values to validateValuesExist.
			if(!m_values.get(0).equalsIgnoreCase("all"))
			{
				String invalidValue = validateValuesExist(m_values);
				// Subclasses return "" to mean every value is valid; any other string is the value
				// to report.
				if(!invalidValue.equals(""))
				{
					handleError(invalidValue);
				}
			}
		}
		else
		{
			PssInternalException e = new PssInternalException("Invalid " + getValidatorName() + " value. " + getExtendedError());
			e.setErrorNumber(11907);
			e.setParameter("item", getValidatorName());
			throw e;
		}
		
	}

	
	/**
	 * Always throws error 11906, with the name and the offending value as parameters.
	 */
	protected void handleError(String invalidValue) throws PssInternalException
	{
		PssInternalException e = new PssInternalException("Invalid " + getValidatorName() + " " + invalidValue + ". " + "Verify you entered the " + getValidatorName() + " name exactly as it appears in the screen. If you entered more than value, enter the list seperated by commas.");
		e.setErrorNumber(11906);
		e.setParameter("item", getValidatorName());
		e.setParameter("item_value", invalidValue);
		throw e;
	}
	
	protected boolean isAllSupported() { return true;}
	
	@Override
	protected String getExtendedError() {	
		return "If you entered more than value, enter the list seperated by commas.";
	}
	
	
	
	protected abstract String validateValuesExist(List<String> values);
	protected abstract String getValidatorName();
	
	public List<String> getValues() throws PssInternalException {return m_values;}
	
	/**
	 * Passes the parsed values to Utils.getStringFromList with true, for use in query text.
	 */
	public String getListAsStringForQuery() throws PssInternalException {
		String rc = null;
		rc = Utils.getStringFromList(m_values, true);
		
		return rc;
	}
	
	/**
	 * split a list based on comma delimiter, e.g., a,b,c) 
	 * @param strToSplit - the list to split
	 * @return A List<String> of values
	 */
	public static List<String> splitList(String strToSplit)
	{
		List<String> rc = new ArrayList<String>();
		// Returns an empty list rather than null, which validate() relies on.
		if (strToSplit == null || strToSplit.equals(""))
			return rc;
		else {
				String[] tempArr=strToSplit.split(",");
				for(int i=0;i<tempArr.length;i++) {
					rc.add(tempArr[i].trim());
					// Stops after a token equal to "all". The test uses the untrimmed token, so
					// "all,x" gives ["all"], while "x, all" gives ["x", "all"].
					if (tempArr[i].equalsIgnoreCase("all"))
						return rc;
					}
				}
		
		return rc;
	}
}
