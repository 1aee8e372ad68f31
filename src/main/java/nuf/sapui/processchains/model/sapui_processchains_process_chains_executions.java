package nuf.sapui.processchains.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the "process_chains_executions" list of the process chains model: one execution of a process chain or of a process (a Gantt bar).
 */
public class sapui_processchains_process_chains_executions implements Serializable {

	private static final long serialVersionUID = 2399806419896772264L;

	private Double active;
	private Date actualTime;
	private String alertType;
	private Double avgWorkTime;
	private String displayName;
	private Date endTime;
	private String errorMessage;
	private String ganttItemId;
	private String groupName;
	private Boolean isInteresting;
	private String jobCount;
	private Date jobEnd;
	private String jobName;
	private Date jobStart;
	private String logID;
	private String processChainName;
	private String processType;
	private String requestId;
	private String rootCauseAnalysis;
	private Double slaBreach;
	private Double slaNearBreach;
	private Date slaTimeBreach;
	private Date slaTimeNearBreach;
	private Date startTime;
	private String technicalName;
	private String treeItemId;
	private String type;
	private String variant;
	private Double workTime;

	public Double getActive() {
		return active;
	}

	public void setActive(Double active) {
		this.active = active;
	}

	public Date getActualTime() {
		return actualTime;
	}

	public void setActualTime(Date actualTime) {
		this.actualTime = actualTime;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public Double getAvgWorkTime() {
		return avgWorkTime;
	}

	public void setAvgWorkTime(Double avgWorkTime) {
		this.avgWorkTime = avgWorkTime;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getGanttItemId() {
		return ganttItemId;
	}

	public void setGanttItemId(String ganttItemId) {
		this.ganttItemId = ganttItemId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Boolean getIsInteresting() {
		return isInteresting;
	}

	public void setIsInteresting(Boolean isInteresting) {
		this.isInteresting = isInteresting;
	}

	public String getJobCount() {
		return jobCount;
	}

	public void setJobCount(String jobCount) {
		this.jobCount = jobCount;
	}

	public Date getJobEnd() {
		return jobEnd;
	}

	public void setJobEnd(Date jobEnd) {
		this.jobEnd = jobEnd;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Date getJobStart() {
		return jobStart;
	}

	public void setJobStart(Date jobStart) {
		this.jobStart = jobStart;
	}

	public String getLogID() {
		return logID;
	}

	public void setLogID(String logID) {
		this.logID = logID;
	}

	public String getProcessChainName() {
		return processChainName;
	}

	public void setProcessChainName(String processChainName) {
		this.processChainName = processChainName;
	}

	public String getProcessType() {
		return processType;
	}

	public void setProcessType(String processType) {
		this.processType = processType;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRootCauseAnalysis() {
		return rootCauseAnalysis;
	}

	public void setRootCauseAnalysis(String rootCauseAnalysis) {
		this.rootCauseAnalysis = rootCauseAnalysis;
	}

	public Double getSlaBreach() {
		return slaBreach;
	}

	public void setSlaBreach(Double slaBreach) {
		this.slaBreach = slaBreach;
	}

	public Double getSlaNearBreach() {
		return slaNearBreach;
	}

	public void setSlaNearBreach(Double slaNearBreach) {
		this.slaNearBreach = slaNearBreach;
	}

	public Date getSlaTimeBreach() {
		return slaTimeBreach;
	}

	public void setSlaTimeBreach(Date slaTimeBreach) {
		this.slaTimeBreach = slaTimeBreach;
	}

	public Date getSlaTimeNearBreach() {
		return slaTimeNearBreach;
	}

	public void setSlaTimeNearBreach(Date slaTimeNearBreach) {
		this.slaTimeNearBreach = slaTimeNearBreach;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getTechnicalName() {
		return technicalName;
	}

	public void setTechnicalName(String technicalName) {
		this.technicalName = technicalName;
	}

	public String getTreeItemId() {
		return treeItemId;
	}

	public void setTreeItemId(String treeItemId) {
		this.treeItemId = treeItemId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public Double getWorkTime() {
		return workTime;
	}

	public void setWorkTime(Double workTime) {
		this.workTime = workTime;
	}
}
