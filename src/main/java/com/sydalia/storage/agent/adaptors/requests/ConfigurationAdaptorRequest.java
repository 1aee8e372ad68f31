/*
 * Request that names one storage array by the string form of its ArrayId, along with the logger
 * settings kept by AdaptorRequest.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.objects.ArrayId;

public class ConfigurationAdaptorRequest extends AdaptorRequest {
	//data members
	private String arrayId;
	
	//constructors
	public ConfigurationAdaptorRequest(ArrayId arrayId, AspectLogger.LoggerType loggerType, String loggerIdentifier) {
		super(loggerType, loggerIdentifier);
		// Only the string is kept, taken once at construction; a null arrayId throws
		// NullPointerException here.
		this.arrayId = arrayId.getArrayIdString();
	}
	
	//getters methods
	/**
	 * @return the arrayId
	 */
	public String getArrayId() {
		return arrayId;
	}

	@Override
	  public String toString() {
		  StringBuffer buffer = new StringBuffer();
		  buffer.append("ConfigurationAdaptorRequest[");
		  buffer.append("arrayId = ").append(this.arrayId);
		  buffer.append("]");
		  return buffer.toString();
	  }
}
