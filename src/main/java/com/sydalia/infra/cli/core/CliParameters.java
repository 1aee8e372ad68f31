/*
 * Collects user parameters passed as repeated "-parameter name=value" arguments into a map keyed
 * by lower-case name, and keeps the Arguments they came from. Values can be looked up with an
 * optional mandatory check, read as 0/1/true/false flags, or turned into a Parameters object in
 * which names ending in -complex become complex parameters.
 */
package com.sydalia.infra.cli.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Hashtable;
import java.util.Iterator;

public class CliParameters 
{
	public static final String COMPLEX_BYPASS = "-complex";

	
	public static final boolean LOAD_FIELD_DEFINITIONS = true;
	public static final boolean DONT_LOAD_FIELD_DEFINITIONS = false;
	
	private Hashtable<String, String> m_parameters;
	
	private Arguments m_arguments;
	
	/**
	 * getMultipleArgument gives a set for zero, one or many parameter values, so each case is
	 * handled alike; a value without '=' throws.
	 */
	public CliParameters(Arguments arguments) 
		throws PssInternalException 
	{
		m_parameters = new Hashtable<String, String>();
	
		m_arguments = arguments;
		Iterator<?> parameters = arguments.getMultipleArgument("parameter").iterator();
		while (parameters.hasNext())
		{
			String parameter = (String)parameters.next();
			handleArgument(parameter);
		}
	}
	
	
	
	private void handleArgument(String argument)
		throws PssInternalException
	{
		String name = separateCompoundArgument(argument, true, "=");
		String value = separateCompoundArgument(argument, false, "=");
		addParameter(name, value);
	}
	
	
	/**
	 * Splits at the first separator, so "a=b=c" gives name "a" and value "b=c"; text with no
	 * separator throws.
	 */
	private String separateCompoundArgument(String argument, boolean firstPart, String separator)
		throws PssInternalException
	{
		int pos = argument.indexOf(separator);
		if (pos == -1)
		{
			throw new InfraException(null, "argument (" + argument + ") should be in the form of XXX" + separator + "YYY");
		}
		
		if (firstPart)
		{
			return argument.substring(0, pos);
		}
		
		return argument.substring(pos + separator.length());
	}
	
	private String getUserDefinedParameterValue(String name) 
		throws PssInternalException
	{
		Object object = m_parameters.get(EnhancedString.lower(name));
		if (object == null)
		{
			return null;
		}
		return (String)object;
	}
	
	
	/**
	 * A later value for the same name, in any letter case, replaces the earlier one.
	 */
	public void addParameter(String name, String value)
	{
		m_parameters.put(EnhancedString.lower(name), value);
	}
	
	
	/**
	 * The value is mandatory and must be exactly 0, 1, false or true in lower case; anything else,
	 * such as "yes" or "TRUE", throws.
	 */
	public boolean isParameterSet(String fieldName)
		throws PssInternalException
	{
		String value;
		value = getParameterValue(fieldName);
		if (
			(value.equals("0")) ||
			(value.equals("false")))
		{
			return false;
		}
		if (
			(value.equals("1")) ||
			(value.equals("true")))
		{
			return true;
		}	
			
		throw new InfraException(
				null,
				"Field " + fieldName + " is used as an indication but it's value \"" + value + "\" is neither 0 or 1 nor true or false ");
	}
	
	
	public Iterator<String> getParametersNames()
		throws PssInternalException
	{
		return m_parameters.keySet().iterator();
	}
	

	public String getParameterValue(String name)
		throws PssInternalException
	{
		return getParameterValue(name, true);
	}
	
	
	public String getParameterValue(String parameterName, boolean mandatory) 
		throws PssInternalException
	{
		String value = null;
		value = getUserDefinedParameterValue(parameterName);
	
		if ((value == null) && (mandatory))
		{
			throw new InfraException(null, "Paramater (" + parameterName + ") was not set in parameters file or in arguments.");			
		}
		
		return value;
	}

	
	public Arguments getArguments()
	{
		return m_arguments;
	}


	public Hashtable<String, String> getParameters()
	{
		return m_parameters;
	}
	
	/**
	 * A name ending in -complex loses that suffix and becomes a ComplexParameter, so
	 * "rule-complex=x" sets a complex parameter named rule; stored names are already lower case,
	 * matching the lower-case suffix.
	 */
	public Parameters toParameters()
		throws PssInternalException
	{
		Parameters parameters = new Parameters();
		for (String name : m_parameters.keySet())
		{
			String value = m_parameters.get(name);
			if (name.endsWith(CliParameters.COMPLEX_BYPASS))
			{
				name = name.substring(0, name.indexOf(CliParameters.COMPLEX_BYPASS));
				parameters.setParameter(new ComplexParameter(name, value));
			}
			else
			{
				parameters.setParameter(name, value);
			}
		}
		
		return parameters;
	}
	
}
