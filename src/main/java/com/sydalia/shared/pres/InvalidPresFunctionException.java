package com.sydalia.shared.pres;

import java.io.IOException;

/**
 * Custom exception thrown when requesting to parse invalid PRES function.
 * 
 * If you want to subclass, make sure that the no-arg and single String arg
 * constructors exist.
 * 
 * 
 */
public class InvalidPresFunctionException extends IOException
{

	/** Constructs an InvalidPresFunctionException with no detail message */
	public InvalidPresFunctionException()
	{
	}

	/**
	 * Together with the no-arg constructor, this is one of the two constructors subclasses are
	 * expected to keep.
	 */
	public InvalidPresFunctionException(String message)
	{
		super(message);
	}
}
