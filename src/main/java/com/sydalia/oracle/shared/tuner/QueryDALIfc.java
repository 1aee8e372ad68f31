/*
 * Common contract for readers that produce a RecordSet from a database or a file.
 */
package com.sydalia.oracle.shared.tuner;

public abstract interface QueryDALIfc {
	public RecordSet execute() throws Exception;
}
