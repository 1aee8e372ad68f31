/*
 * Boolean view of the string value: only case-insensitive true reads as true, and null or other
 * text reads as false.
 */
package com.sydalia.infra.setup.core.registry;

public class RegistryParameterBoolean extends RegistryParameter
{

	public RegistryParameterBoolean(String setupParameterName, String registryPath)
	{
		super(setupParameterName, registryPath);
	}

	public boolean getValueBoolean()
	{
		return Boolean.parseBoolean(getValue());
	}
	
	public void setValue(boolean value)
	{
		this.setValue(Boolean.toString(value));
	}
}
