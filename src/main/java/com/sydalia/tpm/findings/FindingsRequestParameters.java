/*
 * Holds the parameters of one findings request: the ids that scope it (instance, context, app
 * tier, environment, application, transaction context), a start and end time, a summary level, a
 * workspace, a product code and a user timeout. The default constructor fills sentinel values from
 * FindingsConsts. The is... predicates compare the ids against those sentinels to tell which level
 * a request asks for, so a changed default must stay in step with them. The two
 * ...WithoutMilliseconds getters render the time window as text without fractional seconds.
 */
package com.sydalia.tpm.findings;

import java.sql.Timestamp;

public class FindingsRequestParameters
{	
	protected long instanceId;
	protected long contextId;
	protected long apptierId;
	protected int userTimeout;
	
	protected Timestamp startTime, endTime;
	protected String summaryLevel;
	protected String workspace;
	protected long envId;
	protected long applicationId;
	protected long transactionContextId;
	protected String productCode;
	
	public FindingsRequestParameters()
	{
        this.instanceId = FindingsConsts.ALL_INSTANCES_ID;  // default to 0 ("all instances")                  
		this.contextId = FindingsConsts.NO_CONTEXT_ID;        
		this.startTime = null;
		this.endTime = null;
		this.apptierId = 0;
		this.userTimeout = -1;
		this.summaryLevel = null;
		this.workspace = null;
		this.envId = 0;
		// With these two sentinels, and contextId at NO_CONTEXT_ID, isApplicationLevel and
		// isTransactionLevel both start false and isNoContextNoTransactionLevel starts true.
		this.applicationId = FindingsConsts.NO_APPLICATION_ID;
		this.transactionContextId = FindingsConsts.NO_TRANSACTION_CONTEXT_ID;
		this.productCode = "JE";
	}
	
	/**
	 * Takes summaryLevel before the two timestamps, unlike the field order. No value is checked,
	 * so sentinels, nulls and an end before the start pass through as given.
	 */
	public FindingsRequestParameters(long instanceId, long contextId, long apptierId, int userTimeout, 
            String summaryLevel, Timestamp startTime, Timestamp endTime,
			String workspace, long envId, long applicationId, long transactionContextId, String productCode)
	{
		this.instanceId = instanceId;
		this.contextId = contextId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.apptierId = apptierId;
		this.userTimeout = userTimeout;
		this.summaryLevel = summaryLevel;
		this.workspace = workspace;
		this.envId = envId;
		this.applicationId = applicationId;
		this.transactionContextId = transactionContextId;
		this.productCode = productCode;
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
	
	public long getEnvId() {
		return envId;
	}

	public void setEnvId(long envId) {
		this.envId = envId;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public long getTransactionContextId() {
		return transactionContextId;
	}

	public void settransactionContextId(long transactionContextId) {
		this.transactionContextId = transactionContextId;
	}
	
	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	public boolean isApplicationLevel()
	{
		return this.applicationId != FindingsConsts.NO_APPLICATION_ID;
	}
	
	public boolean isTransactionLevel()
	{
		return this.transactionContextId != FindingsConsts.NO_TRANSACTION_CONTEXT_ID;
	}

	public int getUserTimeout() {
		return userTimeout;
	}

	public void setUserTimeout(int userTimeout) {
		this.userTimeout = userTimeout;
	}
	
	/**
	 * Timestamps print with their fractional seconds, and unset ones print as the text null.
	 */
	public String toString()
	{
		return "instanceId=" + this.instanceId + " contextId=" + this.contextId + " startTime=" + this.startTime +
				" " + "endTime=" + this.endTime + " apptierId=" + this.apptierId + " summaryLevel=" + this.summaryLevel + 
				" " + " workspace=" + this.workspace + " applicationId=" + this.applicationId + " envId=" + this.envId +  
				" transactionContextId=" + this.transactionContextId;
	}
	
	/**
	 * Cuts the text after the last '.', e.g. "2020-01-01 10:00:00.0" gives "2020-01-01 10:00:00".
	 * A null timestamp, as the default constructor leaves, gives null.
	 */
	private String formatTimestampWithoutMilliseconds(Timestamp timestamp)
	{
	    if (timestamp == null)
	        return null;
	    String startTimeStr = String.valueOf(timestamp);
	    // Timestamp.toString always writes a fractional part, at least ".0", so a dot is found
	    // here and only the fraction is cut.
	    int indexOfMillisecondsDot = startTimeStr.lastIndexOf('.');
	    return (startTimeStr.substring(0, indexOfMillisecondsDot));	    	
	}
	    	
	/**
	 * Null while startTime is not set.
	 */
	public String getStartTimeWithoutMilliseconds()
	{
	    return formatTimestampWithoutMilliseconds(this.startTime);
	}

    /**
     * Null while endTime is not set.
     */
    public String getEndTimeWithoutMilliseconds()
    {
        return formatTimestampWithoutMilliseconds(this.endTime);
    }
    
    public boolean isRootLevelContext()
    {
        return(this.contextId == FindingsConsts.ROOT_CONTEXT);
    }

    public boolean isNoContextNoTransactionLevel()
    {
        // True only when both sentinels hold. A request with a transaction context but no context
        // is neither this level nor context level.
        return(this.contextId == FindingsConsts.NO_CONTEXT_ID && this.transactionContextId == FindingsConsts.NO_TRANSACTION_CONTEXT_ID);
    }
	
    public boolean isContextLevel()
    {
        return(this.contextId != FindingsConsts.NO_CONTEXT_ID);
    }
    
    public boolean isAllInstancesView()
    {
        return (this.instanceId == FindingsConsts.ALL_INSTANCES_ID);
    }

    /**
     * There is no setter for workspace, so only the full constructor sets it; the default
     * constructor leaves it null.
     */
    public String getWorkspace()
    {
        return workspace;
    }
	    
}
