package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.globalParams.GlobalParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is intended to manage optional input data validations.
 * Parameters for turning validations on or off are kept in the global params.
 * 
 * Parameter name is determined by tech type (OS of OA) and validation part.
 * See example below:
 * 
 * input-validation.OA.schema=true
 * input-validation.OS_SAP.schema=false
 * input-validation.OA.shared=false
 * 
 * If parameter does not exists - validation is turned off.
 */
public class InputValidationManager
{
	
	private static final String TRUE_VALUE					= "true";	
	private static final String SPLIT_CHAR					= ".";

	private static InputValidationManager inputValidationManager = null;

	// Key is tech type. Value is a map of validation name to Boolean.
	private Map m_validations = new HashMap();

	/**
	 * Generates instance of the InputValidationManager.
	 * 
	 * @return instance of the InputValidationManager.
	 * @throws InsightException
	 */
	static public synchronized InputValidationManager getInstance() 
		throws InsightException
	{
		if (inputValidationManager == null)
			inputValidationManager = new InputValidationManager();

		return inputValidationManager;
    }

	static public synchronized InputValidationManager reloadInstance()
		throws InsightException
	{
		inputValidationManager = new InputValidationManager();
		return inputValidationManager;
	}

	/**
	 * Constructor function.
	 * 
	 * @throws InsightException
	 */
	private InputValidationManager() throws InsightException
	{
		Properties regParams 
			= GlobalParams.getInstance().getSubTree("input-validation");
	
		for (Iterator it = regParams.entrySet().iterator();it.hasNext(); )
		{
			Map.Entry me = (Map.Entry)it.next();
			String key = 
				((String)me.getKey()).substring(
					"input-validation".length() + 1); //1 from the '.'
			StringTokenizer st = new StringTokenizer(key, SPLIT_CHAR);
			
			//accept tokens in format a.b only
			if (st.countTokens() != 2)
				continue;
			
			addToHash(st.nextToken(), st.nextToken(), (String)me.getValue());
		}
	}	
	
	public boolean isDoValidateInput(String techType, String validationName) 
	{
		// Unknown tech types or validation names mean no validation.
		Map tmp = (Map) m_validations.get(techType);
		if (tmp == null)
			return false;
		
		Boolean b = (Boolean) tmp.get(validationName);
		if (b == null)
			return false;
		
		return b.booleanValue();
	}
	
	
	//HELPER functions	
	private void addToHash(String techType, String validationName, String value)
	{
		Map tmp = (Map) m_validations.get(techType);
		// Only the exact lowercase "true" turns validation on; "TRUE" counts as false.
		Boolean val = (value != null && value.equals(TRUE_VALUE)) ? 
				Boolean.TRUE : Boolean.FALSE;
		
		if (tmp == null)
		{
			tmp = new HashMap();
			m_validations.put(techType, tmp);				
		}
		
		tmp.put(validationName, val);
	}
}
