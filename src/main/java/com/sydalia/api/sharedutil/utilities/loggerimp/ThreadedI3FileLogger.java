package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.shared.util.logger.Level;

/**
 * An implementation of an I3 logger that adds thread name to each message.
 *
 */
public class ThreadedI3FileLogger extends I3FileLogger {
	
	/**
	 * Construct an empty logger object.
	 * You should call method init() after this.
	 */
	public ThreadedI3FileLogger() {}
	
	/**
	 * Construct and initialize a new I3 logger 
	 * with given parameters.
	 * 
	 * @param productCode  The product code.
	 * @param installationCode  The installation code.
	 * @param technologyCode  The technology code.
	 * @param instanceName  The instance name.
	 */
	public ThreadedI3FileLogger(String productCode, 
			String  installationCode, String  technologyCode,
			String  instanceName) {
		super(productCode, installationCode, technologyCode, instanceName);
	}
	  
	/**
	 * Implementation of the trace() method of LoggerInterface.
	 */
  	public synchronized void trace(String context, Level level, String id,
	    	Object message, Object[] dumpableObjects) {

    	// A null message becomes an empty string, so the thread line is always logged. The level
    	// check in the parent happens after this text is built.
    	String msg = (message != null ? message.toString() : "") + "\r\nThread:" +
    		Thread.currentThread().getName() + "\r\n";
    	super.trace(context, level, id, msg, dumpableObjects);

  	}

	/**
	 * Implementation of the trace() method of LoggerInterface.
	 */
  	public synchronized void trace(String context, Level level, String id,
	    	Object message, Object[] params, Object[] dumpableObjects) {

    	String msg = (message != null ? message.toString() : "") + "\r\nThread:" +
    		Thread.currentThread().getName() + "\r\n";
    	// The params are passed on unchanged, and the thread text is added to the end of the
    	// message.
    	super.trace(context, level, id, msg, params, dumpableObjects);
  	}

}
