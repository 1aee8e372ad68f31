/*
 * Exception thrown when the reporter rejects a report because it is disabled or its queue is full.
 */
package com.sydalia.pulse.pulsepoint.reporter;

import com.sydalia.pulse.pulsepoint.InformPointException;

public class IllegalReporterOperationException extends InformPointException
{
	public IllegalReporterOperationException(String description) {
		super(description);
	}
}
