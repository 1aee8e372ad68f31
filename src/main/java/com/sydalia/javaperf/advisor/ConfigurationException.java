package com.sydalia.javaperf.advisor;

/**
 * Thrown when the advisor configuration cannot be read or written, or names a
 * rule that is not configured.
 */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConfigurationException(String m)
	{
		super(m);
	}
}
