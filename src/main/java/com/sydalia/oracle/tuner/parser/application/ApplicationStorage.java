/*
 * Declares the lifecycle of a class that writes line objects to the database. The manager calls
 * setProperties, initilize, cleanOldInformation, addLinesToBatch and executeBatch, in that order.
 */
package com.sydalia.oracle.tuner.parser.application;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.util.Collection;
import java.util.HashMap;

public interface ApplicationStorage {

	/**
	 * Keys into the properties map; the bindtab storage reads the statement-id value as a Long.
	 */
	public final static String 
		PROPERTY_STATEMENT_ID = "statement-id", 
		PROPERTY_STATEMENT_TYPE = "statement-type", 
		PROPERTY_EXPANDED_TEXT = "expanded-text", 
		PROPERTY_VIEWS = "views";

	public void addLinesToBatch(Collection lines) throws ExplainException;

	public void executeBatch() throws ExplainException;

	public void cleanOldInformation() throws ExplainException;

	public HashMap getProperties();

	public void setProperties(HashMap properties);
	
	public void initilize(ExplainConnectionManager connectionManager) throws ExplainException;
}
