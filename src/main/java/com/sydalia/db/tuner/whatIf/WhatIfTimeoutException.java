package com.sydalia.db.tuner.whatIf;

/**
 * Thrown when a what-if simulation runs longer than its allowed duration.
 */
public class WhatIfTimeoutException extends Exception {

	public WhatIfTimeoutException() {
		super("What-If timeout was exceeded");
	}
}
