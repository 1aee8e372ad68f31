package com.sydalia.shared.util.logger;

/**
 * define the ability to retrieve a logger filename. 
 */


public interface LogInterface {

	/**
	 * Name of the file the log handler writes to; may be null.
	 */
	public String getHandlerFileName();
	
}
