/*
 * Database adaptor request carrying a query whose placeholder instance value is filled in with the
 * pool name.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;

public class PreciseDBListenerAdaptorRequest extends PreciseDBAdaptorRequest{

	private String query;
	
	public PreciseDBListenerAdaptorRequest(String poolName,String id, String query, String responceClass, AspectLogger.LoggerType loggerType, String loggerIdentifier){
		super(poolName, id, responceClass, loggerType, loggerIdentifier);
		// Replaces every literal occurrence of tuner instance="tuner instance", so pool P1 gives
		// tuner instance="P1"; a null query throws NullPointerException.
		this.query=query.replace("tuner instance=\"tuner instance\"", new StringBuilder("tuner instance=\"")
		.append(poolName).append("\"").toString());
	}
	public String getQuery() {
		return query;
	}
	
	/**
	 * Stores the text as given, without the pool-name substitution done in the constructor.
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	@Override
	public String toString() {
		return "PreciseDBListenerAdaptorRequest [query=" + query + "]";
	}

}
