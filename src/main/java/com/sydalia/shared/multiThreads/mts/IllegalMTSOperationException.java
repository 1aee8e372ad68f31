package com.sydalia.shared.multiThreads.mts;

/**
 * Exception will be thrown when operation is not valid.
 * <br>E.g. When adding a new task with a specified task key to the clock, 
 *	an IllegalMTSOperationException will be thrown if the task key 
 *	already exists in the clock. 
 */
public class IllegalMTSOperationException extends Exception {

	
   /**
   	Creates a new IllegalMTSOperationException with specified description.
   */
	public IllegalMTSOperationException(String description) {
		// Callers treat this as a checked failure of a task key lookup or of adding a duplicate
		// key.
		super(description);
	}

}
