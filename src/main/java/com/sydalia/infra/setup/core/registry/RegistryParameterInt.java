/*
 * Integer view of the string value; reading uses Integer.parseInt, so null or non-numeric text
 * throws NumberFormatException.
 */
package com.sydalia.infra.setup.core.registry;

public class RegistryParameterInt extends RegistryParameter
{

	public RegistryParameterInt(String setupParameterName, String registryPath)
	{
		super(setupParameterName, registryPath);
	}

	public int getValueInt()
	{
		return Integer.parseInt(getValue());
	}
	
	public void setValue(int value)
	{
		this.setValue(Integer.toString(value));
	}
}
