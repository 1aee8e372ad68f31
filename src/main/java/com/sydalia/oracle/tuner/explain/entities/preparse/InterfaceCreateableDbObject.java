package com.sydalia.oracle.tuner.explain.entities.preparse;

/** 
 * Interface that defines a methods that generates an SQL statement to create given DB object 
 */
public interface InterfaceCreateableDbObject 
{
	/**
	 * Generates an SQL statement to create an object.
	 * @return create statement 
	 */
	public abstract String produceCreateStatement();
}
