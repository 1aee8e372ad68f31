/*
 * Callback whose single method, doWork, takes no arguments and returns nothing.
 */
package com.sydalia.shared.util.logger;

public interface LogCallBackMethod {

	public void doWork();
	
}
