/*
 * Carries the scope of one findings evaluation into FindingsEngine.calculate: the instance,
 * context and app tier, the time window, the summary level, the workspace and an optional query
 * timeout. The engine uses isRootLevelContext to choose between the JVM-level and context-level
 * finding filters. It compares the workspace to "activity" or "dashboard" and passes the summary
 * level on to the query table naming. A user timeout of -1 means the configured timeout is used
 * instead. Every field except the workspace has a setter.
 */
package com.sydalia.j2ee.focalpoint.findings;

import java.sql.Timestamp;

/**
 * Object for transferring parameters to the FindingsEngine, to run an evaluation.
 */

public class FindingsRequestParameters{
	
	protected long instanceId;
	protected long contextId;
	protected long apptierId;
	/**
	 * At -1 the engine falls back to the configured timeout; any other value is set directly as
	 * the timeout in the query metadata.
	 */
	protected int userTimeout;
	protected Timestamp startTime;
	protected Timestamp endTime;

	protected String summaryLevel;
	protected String workspace;
	
	/**
	 * These defaults make isAllInstancesView and isRootLevelContext both return true. The
	 * workspace is left null, so the engine's display filter drops every finding until a workspace
	 * is given through the other constructor.
	 */
	public FindingsRequestParameters(){  
		this.instanceId = FindingsConsts.ALL_INSTANCES_ID; 
		this.contextId = FindingsConsts.ROOT_CONTEXT;  
		this.startTime = null;  
		this.endTime = null; 
		this.apptierId = 0;
		this.userTimeout = -1;
		this.summaryLevel = null;
		this.workspace = null;
    }
	
	public FindingsRequestParameters(long instanceId, long contextId, long apptierId, int userTimeout,
									 String summaryLevel, Timestamp startTime, Timestamp endTime,
									 String workspace){
		this.instanceId = instanceId;
		this.contextId = contextId;	 
		this.startTime = startTime;  
		this.endTime = endTime;
		this.apptierId = apptierId;
		this.userTimeout = userTimeout;
		this.summaryLevel = summaryLevel;
		this.workspace = workspace;
	}

	public long getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(long instanceId) {
		this.instanceId = instanceId;
	}

	public long getContextId() {
		return contextId;
	}

	public void setContextId(long contextId) {
		this.contextId = contextId;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
	
	public String getSummaryLevel() {
		return summaryLevel;
	}

	public void setSummaryLevel(String summaryLevel) {
		this.summaryLevel = summaryLevel;
	}

	public long getApptierId() {
		return apptierId;
	}

	public void setApptierId(long apptierId) {
		this.apptierId = apptierId;
	}
	
	public int getUserTimeout() {
		return userTimeout;
	}

	public void setUserTimeout(int userTimeout) {
		this.userTimeout = userTimeout;
	}
	
	@Override
	public String toString(){
		return new StringBuilder()
			.append( "instanceId=" ).append(instanceId)
			.append( " contextId=" ).append(contextId)
			.append( " startTime=" ).append( startTime ).append( " " )
			.append( "endTime=" ).append( endTime )
			.append( " apptierId=" ).append( apptierId )
			.append( " summaryLevel=" ).append(summaryLevel).append( " " )
			.append( "workspace=" ).append(workspace).toString();
	}
	
	/**
	 * Cuts the text at its last dot, where the fraction of a second starts, for example "2.5"
	 * style text loses ".5". A null timestamp, as the default constructor leaves, gives null.
	 */
	private String formatTimestampWithoutMilliseconds(Timestamp timestamp){
		if (timestamp == null) {
			return null;
		}
		String startTimeStr = String.valueOf(timestamp);
		// Timestamp.toString always writes a fractional-seconds part, at least ".0", so a dot is
		// always found here and the text before it is precise to whole seconds.
		int indexOfMillisecondsDot = startTimeStr.lastIndexOf('.');
		return startTimeStr.substring(0, indexOfMillisecondsDot);
	}
	
	public String getStartTimeWithoutMilliseconds(){
		return this.formatTimestampWithoutMilliseconds(startTime);
	}
	
	public String getEndTimeWithoutMilliseconds(){
		return this.formatTimestampWithoutMilliseconds(endTime);
	}
	
	
	/**
	 * The root context id is -1, so check if the user is at the root context.
	 */
	public boolean isRootLevelContext(){
		return this.contextId == FindingsConsts.ROOT_CONTEXT;
	}
	
	
	/**
	 * Checks if this is the all instances view, identified by instance id 0.
	 */
	public boolean isAllInstancesView(){
		return this.instanceId == FindingsConsts.ALL_INSTANCES_ID;
	}
	
	public String getWorkspace(){
		return this.workspace;
	}
}
