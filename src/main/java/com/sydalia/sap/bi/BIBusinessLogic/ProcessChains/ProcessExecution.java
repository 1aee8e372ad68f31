package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import java.util.Date;

/**
 * Process execution
 */
public final class ProcessExecution {

	/** Type of process . */
	private String type;
	/** Log ID of this process execution . */
	private String logId;
	/** Start Time (date &time) */
	private Date startTime;
	/** EndTime (dat & tim) */
	private Date endTime;
	/**
	 * Status code of this execution.
	 */
	private char status;
	/**
	 * Job count of this execution.
	 */
	private String jobcount;
	/**
	 * Variant of this process.
	 */
	private String variant;
	/**
	 * Instance of this process.
	 */
	private String instance;
	
	
	//Indicators
	/**True if the execution exceeded execution interval */
	private boolean isExceededDuration = false; 
	/**True if the execution run time runs longer then all other executions */
	private boolean isLongestDuration = false; 
	/**True if process chain execution SLA was breached */
	private boolean isPcExecutionSLABreached = false;
	/**True if this execution is more expensive then average execution*/
	private boolean isDurationMoreThenAvg = false;

	/**Average work time for process*/
	private long avgWorkTime;

	
	
	/**
	 * Constructor for process execution
	 * @param logId - execution log id
	 * @param type - type of process
	 * @param startTime - start time
	 * @param endTime - end time
	 * @param status - status
	 * @param jobcount - job count
	 * @param variant - variant
	 * @param instance - instance
	 */
	public ProcessExecution( String logId,
							String type,
							Date   startTime,
							Date   endTime,
							char   status,
							String jobcount,
							String variant,
						    String instance) {
		this.logId         = logId;
		// The type is trimmed here and in setType, so the equalsIgnoreCase checks in isLoading are
		// not thrown off by padding. A null type throws.
		this.type          = type.trim();
		this.startTime     = startTime;
		this.endTime       = endTime;
		this.status        = status;
		this.jobcount      = jobcount;
		this.variant 	   = variant;
		this.instance      = instance;
	}

	/**
	 * Checks if this process chain execution ended with success.
	 * 
	 * @return <code>true</code> if PC succeeded.
	 */
	public final boolean isSucceed() {

		// Only statuses X, R and J count as failure; every other code, including the default char,
		// counts as success.
		if (  String.valueOf(status).equals("X")
			||String.valueOf(status).equals("R")
			||String.valueOf(status).equals("J")   )	{
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @return true -- if it is in execution now. false --otherwise
	 */
	public final boolean isExecuting(){
		// A null end time is the only marker of a running execution.
		if(endTime==null) return true;
		else return false;
	}

	/**
	 * 
	 * @return true -- if duration time is great then AvgWorkTime. false -- otherwise
	 */
	public boolean isDurationMoreThenAvg()
	{
		return isDurationMoreThenAvg;
	}

	/**
	 * @param isDurationMoreThenAvg -- true if duration time is great then AvgWorkTime. false -- otherwise
	 */
	public void setDurationMoreThenAvg(boolean isDurationMoreThenAvg) {
		this.isDurationMoreThenAvg = isDurationMoreThenAvg;
	}
	
	
	/**
	 * 
	 * @return if execution SLA was breached
	 */
	public boolean isPcExecutionSLABreached() {
		return isPcExecutionSLABreached;
	}

	/**
	 * 
	 * @param if execution SLA was breached 
	 */
	public void setPcExecutionSLABreached(boolean isPcExecutionSLABreached) {
		this.isPcExecutionSLABreached = isPcExecutionSLABreached;
	}
	
	/**
	 * 
	 * @return if interval was exceeded 
	 */
	public boolean isExceededDuration() {
		return isExceededDuration;
	}
	
	/**
	 * 
	 * @param if process execution exceeded interval
	 */
	public void setExceededDuration(boolean isExceededDuration) {
		this.isExceededDuration = isExceededDuration;
	}
	
	/**
	 * 
	 * @return true -- if the execution duration is the longest duration time
	 */
	public boolean isLongestDuration() {
		return isLongestDuration;
	}
	
	/**
	 * @param -- true if the execution duration is the longest duration time
	 */
	public void setLongestDuration(boolean isLongestDuration) {
		this.isLongestDuration = isLongestDuration;
	}

	/**
	 * 
	 * @return true if execution was in problem (duration LDT, exceeded interval, was breached)
	 */
	public boolean isInteresting(){
		// Any one of the four indicators being true is enough.
		return isLongestDuration() || isExceededDuration() ||
		       isPcExecutionSLABreached() || isDurationMoreThenAvg();
	}
	
	/**
	 * 
	 * @return avg work time
	 */
	public long getAvgWorkTime()
	{
		return avgWorkTime;
	}
	
	/**
	 * 
	 * @param avg work time
	 */
	public void setAvgWorkTime(long avgWorkTime)
	{
		this.avgWorkTime = avgWorkTime;
	}
	
	/**
	 * 
	 * @return type of process
	 */
	public String getType(){
		return type;
	}

	/**
	 * Set type of this process chain execution
	 * 
	 */
	public void setType(String type){
		this.type = type.trim();
	}
	
	/**
	 * 
	 * @return true, if passed process is Loading/DTP
	 */
	public boolean isLoading(){
		if(type.equalsIgnoreCase("LOADING"))
			return true;
		if(type.equalsIgnoreCase("DTP_LOAD"))
			return true;
		return false;
	}
	
	/**
	 * @return always null
	 */
	public String getErrorMessage(){
		return null;
	}
	
	/**
	 * 
	 * @return start time
	 */
	public Date getStartTime() {
		return startTime;
	}
	
	/**
	 * 
	 * @param start time
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * 
	 * @return end time
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Returns date of current time if it is in execution now.
	 * @return date of current time if it is in execution now.
	 */
	public Date getConcreteEndTime() {
		// For a running execution this returns a new current time on each call, so two calls can
		// differ.
		return (endTime == null) ? new Date() : endTime; 
	}

	/**
	 * 
	 * @param end time
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * 
	 * @return status 
	 */
	public char getStatus() {
		return status;
	}
	
	/**
	 * 
	 * @param status
	 */
	public void setStatus(char status) {
		this.status = status;
	}
	
	/**
	 * @return The duration time of this process chain execution or if process is working now until current time.
	 */
	public long getDuration(){
		// A running execution is measured up to now, so its duration grows between calls.
		Date temp = (endTime == null) ? new Date() : endTime; 
		// A null start time throws here, and sorting by ProcessExecutionComparator would fail the
		// same way.
		return  (temp.getTime() - startTime.getTime());
	}
	
	/**
	 * 
	 * @return log id
	 */
	public String getLogId() {
		return logId;
	}
	
	/**
	 * 
	 * @param log id
	 */
	public void setLogID(String logId) {
		this.logId = logId;
	}
	
	/**
	 * 
	 * @return jobcount
	 */
	public String getJobcount() {
		return jobcount;
	}
	
	/**
	 * 
	 * @param jobcount
	 */
	public void setJobcount(String jobcount) {
		this.jobcount = jobcount;
	}
	
	/**
	 *@return variant
	 */
	public String getVariant() {
		return variant;
	}
	
	/**
	 *@param variant the variant to set
	 */
	public void setVariant(String variant) {
		this.variant = variant;
	}
	
	/**
	 *@return instance the instance to get
	 */
	public String getInstance() {
		return instance;
	}
	
	/**
	 *@param instance the instance to set
	 */
	public void setInstance(String instance) {
		this.instance = instance;
	}

}
