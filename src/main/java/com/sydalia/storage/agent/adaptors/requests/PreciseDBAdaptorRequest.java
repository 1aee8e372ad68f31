/*
 * Request for a database adaptor call that adds a pool name and a redundancy flag to the id,
 * response class and logger settings held by FocalRequest.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.logger.AspectLogger;

public class PreciseDBAdaptorRequest extends FocalRequest{

	private String poolName;
	private boolean redundecyEnabled;

	/**
	 * Shorter form that turns redundancy on by default.
	 */
	public PreciseDBAdaptorRequest(String poolName,String id, String responceClass, AspectLogger.LoggerType loggerType, String loggerIdentifier){
		this(poolName, id, responceClass, loggerType, loggerIdentifier, true);
	}
	public PreciseDBAdaptorRequest(String poolName,String id, String responceClass, AspectLogger.LoggerType loggerType, String loggerIdentifier, boolean redundecyEnabled){
		super(id, responceClass, loggerType, loggerIdentifier);
		this.poolName=poolName;
		this.redundecyEnabled=redundecyEnabled;
	}
	
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
	
	public String getPoolName(){
		return poolName;
	}
	
	/**
	 * The flag has no setter, so it keeps the value given at construction.
	 */
	public boolean getRedundencyEnabled() {
		return redundecyEnabled;
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		// Shows only the pool name and the inherited responseClass field, not the id or the
		// redundancy flag.
		buffer.append(" poolName = ").append(poolName);
		buffer.append(" responseClass = ").append(responseClass);
		return buffer.toString();
	}

}
