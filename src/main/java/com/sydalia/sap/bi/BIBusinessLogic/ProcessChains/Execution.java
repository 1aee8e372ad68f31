/*
 * Holds one process chain run: its names and log ID, start and end times, a status character, SLA
 * result and thresholds, and the process executions that belong to it. A null end time marks a run
 * still in progress, and the concrete end time and duration then use the current clock.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Execution
{
  private String        technicalName;
  private String        friendlyName;
  private String groupName;
  private String        logID;
  private Date          startTime;
  private Date          endTime;
  private char          status;
  private SLAResult sla;
  private double nearBreachThreshold;
  private double breachThreshold;

  public List<ProcessExecution> getProcessExecution()
  {
    return m_processExecution;
  }

  /**
   * This mutable list is returned as-is by getProcessExecution, and callers add to it directly.
   */
  private List<ProcessExecution> m_processExecution = new ArrayList<ProcessExecution>();

  public double getNearBreachThreshold() {
    return nearBreachThreshold;
  }

  public void setNearBreachThreshold(double nearBreachThreshold) {
    this.nearBreachThreshold = nearBreachThreshold;
  }

  public double getBreachThreshold() {
    return breachThreshold;
  }

  public void setBreachThreshold(double breachThreshold) {
    this.breachThreshold = breachThreshold;
  }

  /**
   * A status of 'X' or 'R' counts as failed. Any other char counts as success, including the unset
   * default.
   */
  public final boolean isSucceed() {
    return !(String.valueOf(status).equals("X") || String.valueOf(status).equals("R"));
  }

  public boolean isCurrent() {
    return endTime == null;
  }

  public String getTechnicalName() {
    return technicalName;
  }

  public String getGroupName() {
    return groupName;
  }

  public String getFriendlyName() {
    return friendlyName;
  }

  public void setTechnicalName(String name) {
    // The name is trimmed, so a null name throws NullPointerException.
    this.technicalName = name.trim();
  }

  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public Date getConcreteEndTime(){
    return endTime == null ? new Date() : endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public void setStatus(char status) {
    this.status = status;
  }

  /**
   * Milliseconds from start to end, or to now for an open run; startTime must already be set. E.g.
   * a start at 10:00:00 and an end at 10:02:30 give 150000.
   */
  public long getDuration() {
    return getConcreteEndTime().getTime() - startTime.getTime();
  }

  public String getLogID() {
    return logID;
  }

  public void setLogID(String logID) {
    this.logID = logID;
  }

  public SLAResult getSLA() {
    return sla;
  }

  public void setSLA(SLAResult sla) {
    this.sla = sla;
  }
}
