/*
 * Looks for recent delayed time slices in the general and smartlink data queues, and reports them
 * per instance and, for the infrastructure product agent, per server. analyzeOnLocalMachine
 * filters the agent, then analyzeDataQueue walks each queue's table of delays by instance id.
 * addInstanceDelay counts the slices inside the checked window into the shared counter and detail
 * text. addInstanceDelayMessage then deducts local instances from that counter and adds instance
 * messages. Both fields are per-run state, so they must be reset before the queues are walked.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.DataQueueFactory;
import com.sydalia.infra.sts.core.collector.StsQueue;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.ArrayList;
import java.util.Hashtable;

public class AnalyzerDataQueueDelay extends AbstractRemoteIvpAnalyzer {

  /**
   * Delay count for the queue being analyzed. It is reset in analyzeDataQueue, raised once per
   * slice in the window, and lowered by addInstanceDelayMessage for local instances; its value is
   * compared with the per-server limit and reported as "max-delay-time".
   */
  private int m_totalDelaysPerQueue;
  /**
   * One text line per counted slice, giving the instance id and slice time, sent as "details" in
   * the per-server message. Lines are appended for local instances too, even though their counts
   * are later deducted.
   */
  private StringBuilder m_details;

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {
    m_details = new StringBuilder();
    AgentVirtual agent = getAgent();

    // An agent without a technology code goes on only when it belongs to the infrastructure
    // product. An agent with one must have an STS technology other than VC or VM, and at least one
    // related instance.
    if (agent.getTechnologyCode() == null) {
      if ( !agent.getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE)) return;
    }else{
      if (!agent.getTechnologyCode().isSts()) return;
      if (!isDelayRequired(agent.getTechnologyCode())) return;
      if (agent.getRelatedInstancesIds().size() == 0) return;
    }

    analyzeDataQueue(DataQueueFactory.getDataQueue(StsQueueType.GENERAL));
    analyzeDataQueue(DataQueueFactory.getDataQueue(StsQueueType.SMARTLINK));
  }

  private void analyzeDataQueue(StsQueue dataQueue) throws PssInternalException {

    Hashtable<Integer, ArrayList<Long>> delays = dataQueue.getStsDelay().getDelays();
    // Reset per queue so that the server threshold compares one queue's count, not the sum of both
    // queues.
    m_totalDelaysPerQueue = 0;
    long currentTime = I3Time.getTime();
    AgentVirtual agent = getAgent();
    for (Integer instanceIdInProxy : delays.keySet()) {
      // Ids whose instance has VC or VM technology are skipped, while ids with no matching
      // instance are still counted.
      if (!isDelayRequired(instanceIdInProxy)) continue;
      ArrayList<Long> delayPerInstance = delays.get(instanceIdInProxy);
      addInstanceDelay(dataQueue, instanceIdInProxy, delayPerInstance, currentTime);
    }

    // Instance messages were already added in the loop; only the infrastructure product agent also
    // gets the per-server check.
    if (!agent.getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE)) return;

    int maxNumberOfDelays = StsRegistrySettings.getInstance().getSettingInt("number-of-delayed-per-server");
    // The comparison is >=, so reaching the configured limit exactly is enough for a message.
    if (m_totalDelaysPerQueue >= maxNumberOfDelays )addDelayMessagePerServer(dataQueue);
  }

  private boolean isDelayRequired(Integer instanceIdInProxy) throws PssInternalException {
    boolean isMain = MainThread.isMainThread();
    try {
      MainThread.setMainThread(false);
      DbProxy proxy = DbProxy.loadById(getAgent().getProxyId(), true);
      DbInstance instance = DbInstance.loadByProxyAndTranslatedId(proxy, instanceIdInProxy, false);
      // An id unknown to the proxy counts as required. addInstanceDelayMessage returns early for
      // such an id, so its delays stay in the server total.
      if (instance == null) return true;
      if (!isDelayRequired(instance.getTechnologyCode())) return false;
      return true;
    }finally {
      MainThread.setMainThread(isMain);
    }
  }

  private boolean isDelayRequired(TechnologyCode technologyCode) {
    if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_VC))return false;
    if (technologyCode.equals(RegisteredProductInsight.TECHNOLOGY_VM))return false;
    return true;
  }

  private void addInstanceDelay(StsQueue dataQueue, int instanceIdInProxy, ArrayList<Long> delayPerInstance, long currentTime) throws PssInternalException {
    int numberTimeSliceToCheck = StsRegistrySettings.getInstance().getSettingInt("number-of-time-slice-to-check");
    // Start of the window. With a 60000 ms slice and 5 slices to check, a run at time T counts
    // slices after T - 300000; a slice exactly at that bound is left out because the test below is
    // strict.
    long oldestTimeslice = currentTime - StsRegistrySettings.getInstance().getTimesliceSize() * numberTimeSliceToCheck;
    int numberOfDelays = 0;
    for (Long l : delayPerInstance) {
      long timeSlice = l.longValue();

      if (timeSlice > oldestTimeslice) {
        ++numberOfDelays;
        ++m_totalDelaysPerQueue;
        String description = "instance id in proxy " + instanceIdInProxy + " timeslice " + new EnhancedTime(timeSlice).getTimeForTextMessage() + "\n";
        m_details.append(description);
      }
    }
    int maxNumberOfDelays = StsRegistrySettings.getInstance().getSettingInt("number-of-delayed-per-instance");
    // Below the per-instance threshold no message is added, but a local instance's delays are
    // still deducted from the per-server total.
    addInstanceDelayMessage(dataQueue, instanceIdInProxy, numberOfDelays, numberOfDelays >= maxNumberOfDelays);
  }

  private void addDelayMessagePerServer(StsQueue dataQueue) throws PssInternalException {
    UiMessage message = new UiMessage(11777, "queue delay");
    message.setParameter("queue-name", dataQueue.getType());
    // The parameter named max-delay-time holds the number of delayed slices, not a duration.
    message.setParameter("max-delay-time", m_totalDelaysPerQueue);
    message.setParameter("number-monitored-time-slices", StsRegistrySettings.getInstance().getSettingInt("number-of-time-slice-to-check"));
    message.setParameter("details", m_details.toString());
    addMessage(message);
  }

  private void addInstanceDelayMessage(StsQueue dataQueue, int instanceIdInProxy, int numberOfDelays, boolean isOverThreshold) throws PssInternalException {
    DbProxy proxy = DbProxy.loadById(getAgent().getProxyId(), true);
    DbInstance instance = DbInstance.loadByProxyAndTranslatedId(proxy, instanceIdInProxy, false);
    if (instance == null) return;
    if (!ThinInstance.isRemote(instance)) m_totalDelaysPerQueue -= numberOfDelays; // local instances are not counted in the per server total
    // The delays are deducted from the server total before these checks, so local instances stay
    // out of the total even when no message is added.
    if (!isOverThreshold) return;
    // Only instances related to this agent get an instance message, though unrelated remote
    // instances still feed the server total.
    if (!getAgent().getRelatedInstancesIds().contains(instance.getId())) return;
    UiMessage message = new UiMessage(11778, "instance queue delay");
    message.setParameter("technology", instance.getTechnologyCode().getResourceText());
    message.setParameter("instance", instance.getName());

    message.setParameter("server", instance.getServer().getName());
    message.setParameter("proxy", proxy.getAlias());

    message.setParameter("queue-name", dataQueue.getType());
    message.setParameter("max-delay-time", numberOfDelays);
    message.setParameter("number-monitored-time-slices", StsRegistrySettings.getInstance().getSettingInt("number-of-time-slice-to-check"));
    addMessage(message);
  }

}
