/*
 * Groups the process executions fetched since a start date into one Execution per chain run, keyed
 * by log ID, then fills each run with chain metadata, status and SLA values. The constructor does
 * all the work, so getPcExecutionsCollection only hands out finished results. Every run takes its
 * technical name from the parameters, not from its processes.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChainsAndProcessesRetriever {
  /**
   * Keyed by log ID. The collection returned by getPcExecutionsCollection is this map's values
   * view.
   */
  private Map<String, Execution> m_chainExecutions;

  public ChainsAndProcessesRetriever(Parameters params, Date fromDate) throws SapBiException {
    m_chainExecutions = new HashMap<String, Execution>();

    ProcessesRetriever retriever = new ProcessesRetriever(params, fromDate);

    for (ProcessExecution process : retriever) {
      String logID = process.getLogId();
      Date startTime = process.getStartTime();
      Date endTime = process.getEndTime();

      // The first process of a run sets its times, and later ones widen the window. The earliest
      // start wins, and the end moves later or becomes null. Once the end is null the run stays
      // open, because later ends are not compared against it.
      Execution chainExecution = m_chainExecutions.get(logID);
      if (chainExecution == null) {
        chainExecution = new Execution();
        m_chainExecutions.put(logID, chainExecution);
        chainExecution.setLogID(logID);
        chainExecution.setStartTime(startTime);
        chainExecution.setEndTime(endTime);
      } else {
        if (chainExecution.getEndTime() != null) { //TODO !Bullet proof - but assume if one's current, all are
          if (endTime == null || endTime.after(chainExecution.getEndTime())) {
            chainExecution.setEndTime(endTime);
          }
        }
        if (startTime.before(chainExecution.getStartTime())) {
          chainExecution.setStartTime(startTime);
        }
      }
      chainExecution.getProcessExecution().add(process);
    }

    //retrieve  process chain metadata
    String chain = params.getProcessChainName();
    com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsData processChainData =
        new com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsData(params);
    com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsData.ChainAttributes chainAttributes = processChainData.getChainAttibutes(chain);

    SLA slaCalculator = new SLA();
    for (Execution e : m_chainExecutions.values()) {
      e.setTechnicalName(chain);
      if (chainAttributes != null) {
        e.setFriendlyName(chainAttributes.getName());
        e.setGroupName(chainAttributes.getGroup());
      }
      //set status
      //TODO - external status may be failed = 'X' on db? check the precondition event...
      String status = retriever.getStatusForChain(e.getLogID());
      // An empty status leaves the default char in place, which isSucceed counts as success.
      if (status.length() > 0)
        e.setStatus(status.charAt(0));

      computeSla(slaCalculator, e);
    }
  }

  /**
   * Copies the SLA result and both thresholds for the run's chain name and duration onto the
   * execution. For an open run, getDuration measures up to the current time.
   */
  private void computeSla(SLA slaFactory, Execution execution) {
    SLA.SLADefinitionResult slaDefinition = slaFactory.getPCSLA(execution.getTechnicalName(), execution.getDuration());
    execution.setSLA(slaDefinition.getSla());
    execution.setNearBreachThreshold(slaDefinition.getNearBreachThreshold());
    execution.setBreachThreshold(slaDefinition.getBreachThreshold());
  }

  public Collection<Execution> getPcExecutionsCollection() {
    return m_chainExecutions.values();
  }
}
