/*
 * Base for adaptor requests that carries a logger type and identifier, which subclasses set
 * through the constructor and which getLogger passes to AspectLogger to pick the logger for the
 * request.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;

public abstract class AdaptorRequest {
	protected AspectLogger.LoggerType loggerType = AspectLogger.LoggerType.MAIN;
	protected String loggerIdentifier = null;
	
	public AdaptorRequest(AspectLogger.LoggerType loggerType, String loggerIdentifier) {
		this.loggerType = loggerType;
		this.loggerIdentifier = loggerIdentifier;
	}
		
	public AspectLogger.LoggerType getLoggerType() {
		return loggerType;
	}

	public void setLoggerType(AspectLogger.LoggerType loggerType) {
		this.loggerType = loggerType;
	}

	public String getLoggerIdentifier() {
		return loggerIdentifier;
	}

	public void setLoggerIdentifier(String loggerIdentifier) {
		this.loggerIdentifier = loggerIdentifier;
	}
	
	//Get the proper logger for this request
	public LogServices getLogger() {
		// The lookup runs again on each call, so a change made through a setter takes effect on
		// the next call.
		return AspectLogger.getLogger(loggerType, loggerIdentifier);
	}
}
