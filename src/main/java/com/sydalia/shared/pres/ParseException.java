package com.sydalia.shared.pres;

/**
 * <code> ParseException </code> is thrown by the {@link ParametersParser} when the parameters
 * of a PRES command are not well formed (unbalanced parentheses or an unterminated quote).
 */
public class ParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParseException(String message)
	{
		super(message);
	}
}
