package com.sydalia.api.sharedutil.configuration;

/**
 * <p>Title: Configurable.java</p>
 * <p>Description: Initialize a configurable object.</p>
 *  
 */
public interface Configurable {
	/**  This method initiates the object into a given configuration.
	 * @param conf
	 */ 
	void init(Conf conf) throws Exception;
}
