package com.sydalia.pulse.pulsepoint.sampler.pdt;

import com.sydalia.pulse.pulsepoint.InformPointException;

/** 
 * This Class represents an Exception for the query that failed.
 */
public class PDQueryFailedException extends InformPointException{

    /**
     * Sole Constructor
     * @param  description that discribes the exception. 
     */
	public PDQueryFailedException(String description)
	{
		// Thrown both for query execution failures and for response parsing failures. The message
		// tells the two apart.
		super(description);
	}
}
