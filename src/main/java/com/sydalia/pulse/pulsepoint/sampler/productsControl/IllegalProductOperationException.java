/*
 * Checked exception raised for invalid configuration values, duplicate or unknown product codes,
 * and wrapped thread-group errors.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

public class IllegalProductOperationException extends Exception
{
	public IllegalProductOperationException(String description)
	{
		super(description);
	}
}
