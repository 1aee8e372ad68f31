package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Common lifecycle of a source or destination database access object.
 */
public interface DbAccessInterface {
	public boolean isValid();

	public void openTransaction() throws PssInternalException;
	
	public void commitTransaction() throws PssInternalException;
	
	public void cancelTransaction() throws PssInternalException;
	
	public void cleanup() throws PssInternalException;
	
	/**
	 * Used to maintain table dependencies
	 * Returns : True if Dependencies were set, False if none
	 */
	public boolean setDependencies(TaskParameters tp);
}
