/*
 * Carries the identifying values of one process execution within a chain run, from chain name and
 * log ID to job times. It is filled either field by field or from request Parameters, and
 * toDataModel copies it onto a data-model execution row. The getters and setters only read and
 * replace fields; nothing is validated or derived.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.Date;

import nuf.sapui.processchains.model.sapui_processchains_process_chains_executions;

public class ExecutionContext {
  private String m_processChainName;
  private String m_logID;
  private String m_processType;
  private String m_jobCount;
  private String m_variant;
  private String m_jobName;
  private String m_requestId;
  private Date   m_jobStart;
  private Date m_jobEnd;
  
  /**
   * Arguments are stored unchanged, with no null checks.
   */
  public ExecutionContext(String processChainName,
                          String logID,
                          String processType,
                          String jobCount,
                          String variant,
                          String jobName,
                          String requestId,
                          Date   jobStart,
                          Date   jobEnd) {
    m_processChainName = processChainName;
    m_logID = logID;
    m_processType = processType;
    m_jobCount = jobCount;
    m_variant = variant;
    m_jobName = jobName;
    m_requestId = requestId;
    this.m_jobStart = jobStart;
    this.m_jobEnd = jobEnd;
  }
  
  /**
   * Four values come from generic keys (logID, processType, jobCount, variant) and the rest from
   * dedicated getters. The breakdown queries later read the log ID and variant from here.
   */
  public ExecutionContext(Parameters p) {
    m_processChainName = p.getProcessChainName();
    m_logID = p.getParamByKey("logID");
    m_processType = p.getParamByKey("processType");
    m_jobCount = p.getParamByKey("jobCount");
    m_variant = p.getParamByKey("variant");
    m_jobName = p.getParamByKey("jobName");
    m_requestId = p.getRequestId();
    this.m_jobStart = p.getJobStart();
    this.m_jobEnd = p.getJobEnd();
  }
  
  /**
   * Copies all nine fields in one pass, so any field left unset here is passed to the model as
   * null. A SapBiException from the model setters goes to the caller.
   */
  public void toDataModel(sapui_processchains_process_chains_executions model) throws SapBiException {
    model.setTechnicalName(m_processChainName);
    model.setLogID(m_logID);
    model.setProcessType(m_processType);
    model.setJobCount(m_jobCount);
    model.setVariant(m_variant);
    model.setJobName(m_jobName);
    model.setRequestId(m_requestId);
    model.setJobStart(m_jobStart);
    model.setJobEnd(m_jobEnd);
  }

  /**
   * The accessors for the first five fields are final and cannot be overridden. The accessors for
   * job name, request ID and job times are not final.
   */
  public final String getProcessChainName() {
    return m_processChainName;
  }

  public final void setProcessChainName(String processChainName) {
    m_processChainName = processChainName;
  }

  public final String getLogID() {
    return m_logID;
  }

  public final void setLogID(String logID) {
    m_logID = logID;
  }

  public final String getProcessType() {
    return m_processType;
  }

  public final void setProcessType(String processType) {
    m_processType = processType;
  }

  public final String getJobCount() {
    return m_jobCount;
  }

  public final void setJobCount(String jobCount) {
    m_jobCount = jobCount;
  }

  public final String getVariant() {
    return m_variant;
  }

  public final void setVariant(String variant) {
    m_variant = variant;
  }

  public String getJobName() {
    return m_jobName;
  }

  public void setJobName(String jobName) {
    m_jobName = jobName;
  }
  public String getRequestId() {
    return m_requestId;
  }

  public void setRequestId(String requestId) {
    m_requestId = requestId;
  }

  public Date getJobStart() {
    return m_jobStart;
  }

  public void setJobStart(Date jobStart) {
    m_jobStart = jobStart;
  }

  public Date getJobEnd() {
    return m_jobEnd;
  }

  public void setJobEnd(Date jobEnd) {
    m_jobEnd = jobEnd;
  }

}
