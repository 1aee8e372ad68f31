package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulsepoint.InformPointException;

/**
 * An exception class that the IC module will be thrown if it recognizes an illegal instance operation. For example, if an
 * instance operation tries to remove a none-existing instance.
 *<br><br>
 * The constructor regards the exception as an InformPointException.
 * 
 * @see InformPointException
 */
public class IllegalInstanceOperationException extends InformPointException {
    /**
     * Default constructor.
     * 
     * @param exception The string description for the exception.
     */
    public IllegalInstanceOperationException(String exception) {
        // The message is passed to InformPointException unchanged.
        super(exception);
    } // end constructor
} // end IllegalInstanceOperationException
