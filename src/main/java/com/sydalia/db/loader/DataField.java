package com.sydalia.db.loader;

import com.sydalia.db.loader.conf.FieldConfiguration;
import com.sydalia.shared.util.logger.Logger;

/**
 * Represents the data on a specific field as it is 
 * mapped to a specific field configuration.
 *
 */
public class DataField 
{
	/**
	 * Field configuration for this field
	 */
	FieldConfiguration	config	= null;
	
	/**
	 * String value of this field
	 */
	String stringValue = null;
	
	/**
	 * Value of this field. correctly mapped to a primitive type.
	 */
	Object	value	= null;
	
	/**
	 * Create a DataField.
	 * 
	 * @param config	Field configuration.
	 * @param value		Value to be associated with this field.
	 */
	DataField(FieldConfiguration config, String value)
	{
		this.config = config;
		this.stringValue = value;
	}
	
	/**
	 * @return	String value of this field. 
	 */
	public String stringValue()
	{
		return stringValue;
	}
	
	/**
	 * @return	Name of this field.
	 */
	public String name()
	{
		return config.name();
	}
	
	/**
	 * @return	Value of this field, mapped to an appropriate primitive type.
	 */
	public Object value()
	{
		// A null string value always yields null without consulting the configuration, so an unset
		// field never reaches the parse step.
		if(stringValue == null)
		{
			return null;
		}
		
		// The parsed value is cached; a failed parse leaves it null, so the parse is attempted
		// again on every later call.
		if(value == null)
		{
			try
			{
				value = config.valueOf(stringValue);
			}
			catch(NumberFormatException e)
			{
				// value remains null, which means invalid format
				value = null;
			}
		}
		return value;
	}
	
	/**
	 * @return The field configuration for this field.
	 */
	public FieldConfiguration config()
	{
		return config;
	}

	/**
	 * Validates this field value using it's configuration value. 
	 * 
	 * @param log	Logger for error output.
	 * @return		True if field validates correctly, otherwise False.
	 */
	public boolean validate(Logger log)
	{
		// Validation receives both the raw string and the parsed value, so a null parsed value
		// with a non-null string can be reported as a format error.
		return config.validate(stringValue, value(), log);
	}
}
