package com.sydalia.shared.multiThreads.mts;

/**
 * Exception will be thrown when group operation is not valid.
 * <br>E.g. When adding a new group with a specified group code to the clock, 
 *	an IllegalGroupOperationException will be thrown if the group 
 *	code already exists on the clock. 
 */
public class IllegalGroupOperationException extends Exception {

	
   /**
   	Creates a new IllegalGroupOperationException with specified description.
   */
	public IllegalGroupOperationException(String description) {
		// Callers treat this as a checked failure of a group code lookup or of adding a duplicate
		// group.
		super(description);
	}

}
