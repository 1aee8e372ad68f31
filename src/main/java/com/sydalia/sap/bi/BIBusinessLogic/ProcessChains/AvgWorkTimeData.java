/*
 * Keeps a running total of durations together with a list of execution data-model rows. Callers
 * can collect executions and their summed time in one object and later derive an average from the
 * two.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import java.util.ArrayList;
import java.util.List;

import nuf.sapui.processchains.model.sapui_processchains_process_chains_executions;

public class AvgWorkTimeData {

  /**
   * Starts at zero. addToDurationSum adds to it, while setDurationSum replaces it outright.
   */
  private long durationSum;
  private List<sapui_processchains_process_chains_executions> dataModelExecutionList;

  public AvgWorkTimeData()
  {
    durationSum = 0;
    dataModelExecutionList = new ArrayList<sapui_processchains_process_chains_executions>();
  }

  public long getDurationSum() {
    return durationSum;
  }

  public void setDurationSum(long durationSum) {
    this.durationSum = durationSum;
  }

  public List<sapui_processchains_process_chains_executions> getDataModelExecutionList() {
    return dataModelExecutionList;
  }

  public void setDataModelExecutionList(List<sapui_processchains_process_chains_executions> dataModelExecutionList) {
    this.dataModelExecutionList = dataModelExecutionList;
  }

  public void addToDurationSum(long duration) {
    this.durationSum += duration;
  }
}
