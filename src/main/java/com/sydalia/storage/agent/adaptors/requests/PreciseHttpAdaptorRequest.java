/*
 * Abstract base for HTTP adaptor requests, holding a RowAPI subtype class and a settings flag next
 * to the logger settings kept by FocalRequest.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.logger.AspectLogger;

public abstract class PreciseHttpAdaptorRequest extends FocalRequest{

	private boolean isSettings;
	private Class<RowAPI> clazz;
	
	
	public <T extends RowAPI>PreciseHttpAdaptorRequest(String requestCode, Class<T> clazz, boolean isSettings, 
			AspectLogger.LoggerType loggerType, String loggerIdentifier){
		// The response class passed to FocalRequest is always an empty string for these requests.
		super(requestCode, "", loggerType, loggerIdentifier);
		// Unchecked cast: generics are erased, so no runtime check happens and getClazz returns
		// the exact subtype class passed in.
		this.clazz=(Class<RowAPI>)clazz;
		this.isSettings=isSettings;
	}

	public boolean isSettings() {
		return isSettings;
	}

	public void setSettings(boolean isSettings) {
		this.isSettings = isSettings;
	}

	public Class<RowAPI> getClazz() {
		return clazz;
	}

	public void setClazz(Class<RowAPI> clazz) {
		this.clazz = clazz;
	}
}
