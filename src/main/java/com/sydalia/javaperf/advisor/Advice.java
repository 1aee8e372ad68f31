package com.sydalia.javaperf.advisor;

/**
 * The text a rule gives for a problem: a description of the problem and the
 * advice to fix it, both taken from the advisor configuration resources.
 */
public class Advice
{
	private String _description;
	private String _advice;

	public Advice(String description, String advice)
	{
		_description = description;
		_advice = advice;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getAdvice()
	{
		return _advice;
	}
}
