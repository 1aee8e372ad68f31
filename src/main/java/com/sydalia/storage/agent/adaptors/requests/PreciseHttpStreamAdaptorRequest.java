/*
 * HTTP adaptor request whose body is a plain request string with an alias kept alongside it; both
 * are mutable, while the row class and settings flag go to the base.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.logger.AspectLogger;

public class PreciseHttpStreamAdaptorRequest extends PreciseHttpAdaptorRequest {
	
	/**
	 * Both start as the constructor arguments; a null argument is kept as null.
	 */
	private String request, alias;
	
	public <T extends RowAPI>PreciseHttpStreamAdaptorRequest(String requestCode, String request, String alias, Class<T> clazz, 
											boolean isSettings, AspectLogger.LoggerType loggerType, String loggerIdentifier){
		super(requestCode, clazz, isSettings, loggerType, loggerIdentifier);
		this.request=request;
		this.alias=alias;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}
	
}
