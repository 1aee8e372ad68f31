/*
 * Contract for an object that does its work in one no-argument execute() call.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

public interface ExecutorAPI {

	
	public void execute();
	
}
