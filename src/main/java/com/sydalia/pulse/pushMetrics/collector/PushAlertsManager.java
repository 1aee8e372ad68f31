/*
 * Collector-side registry that, per entity, holds an StsDataManager with one activity table per
 * metric, and a Metric for each metric/entity pair. initMetricsSettings must run for an entity and
 * its metric ids before isMetricEnabled, addMetricRecord or sendData; otherwise those throw
 * InfraException. addMetricRecord passes each row through the pair's Metric filter and appends
 * accepted rows to the entity's manager, and sendData then flushes that manager. clearAllSettings
 * empties both tables, so every entity must be initialized again.
 */
package com.sydalia.pulse.pushMetrics.collector;

import com.sydalia.pulse.pushMetrics.Metric;
import com.sydalia.pulse.pushMetrics.StsAlertsLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsDataManager;
import com.sydalia.shared.util.time.I3Time;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide holder of per-entity StsDataManager instances and per-metric Metric instances, keyed
 * by entity or by a key combining metric id and entity id.
 */
public class PushAlertsManager {
	/**
	 * Created lazily by getPushAlertsManager and shared by all callers in the process.
	 */
	private static PushAlertsManager m_singlePushAlertsManager = null;
	
	/**
	 * Entity id to the StsDataManager that buffers that entity's activity records.
	 */
	private Hashtable<String, StsDataManager> m_stsManager;
	/**
	 * Keys come from metricKey, so a lookup finds only pairs registered by initSettings.
	 */
	private Hashtable<String, Metric> m_metricInstanceTab = new Hashtable<String, Metric>();
	
	/**
	 * The unlocked fast path returns an existing instance; otherwise the class lock is taken and
	 * the null check repeated, so concurrent first calls still build one instance.
	 */
	public static PushAlertsManager getPushAlertsManager() throws PssInternalException {
		if (m_singlePushAlertsManager != null) {
			return m_singlePushAlertsManager;
		}
		synchronized (PushAlertsManager.class) {
			if (m_singlePushAlertsManager == null) {
				m_singlePushAlertsManager = new PushAlertsManager();
			}
			return m_singlePushAlertsManager;
		}
	}
	
	private PushAlertsManager() throws PssInternalException {
		m_stsManager = new Hashtable<String, StsDataManager>();
	}
	
	/**
	 * Prefixes the metric id length: ("12","3") gives "2:123" and ("1","23") gives "1:123". A null
	 * metricId becomes "null", giving "4:null" plus the entity id.
	 */
	private static String metricKey(String metricId, String entityId) {
		String metric = String.valueOf(metricId);
		return metric.length() + ":" + metric + entityId;
	}
	
	/**
	 * Both this and initSettings lock the instance; the nested call re-enters the same lock.
	 */
	public synchronized void initMetricsSettings(List<String> metricIds, String entityId) throws PssInternalException {		
		initSettings(entityId, metricIds);
		StsAlertsLogger.getCollector().fine("init settings was called for entity: " + entityId);		
	}

	protected synchronized void initSettings(String entityId, List<String> metricIds) throws PssInternalException {
		// Dropping the entity's manager discards any records not yet sent. If metricIds is empty,
		// the entity is left with no manager and sendData for it throws.
		m_stsManager.remove(entityId);
		Iterator<String> iter = metricIds.iterator();
		while (iter.hasNext()) {
			Metric currMetric = null;
			String metricId = iter.next();
			// Keys carry the metric id length, so metric "12" on entity "3" and metric "1" on
			// entity "23" get distinct keys.
			m_metricInstanceTab.remove(metricKey(metricId, entityId));
			// A fresh Metric replaces any earlier one for this pair.
			currMetric = Metric.getMetric(metricId, entityId);
			m_metricInstanceTab.put(metricKey(metricId, entityId), currMetric);
			StsAlertsLogger.getCollector().fine("init metric: metricId" + metricId + " entity: " + entityId);
			// The Metric's column list defines the activity table created for this metric.
			initSingleMetricToLoadInInfraQueues(metricId, entityId, currMetric.getInfraTableIniString());
		}		
	}
	
	private void initSingleMetricToLoadInInfraQueues(String metricId, String entityId, String[] columnNames) throws PssInternalException {
		// The check is repeated under the class lock, so one manager is created per entity even if
		// callers race here.
		StsDataManager stsManager = m_stsManager.get(entityId);
		if (stsManager == null) {
			synchronized (PushAlertsManager.class) {
				stsManager = m_stsManager.get(entityId);
				if (stsManager == null) {
					stsManager = new StsDataManager();
					m_stsManager.put(entityId, stsManager);
				}
			}
		}
		// The table name must match the one addMetricRecord writes to.
		stsManager.addActivityTable("alerts_" + metricId, columnNames);
	}
	
	/**
	 * Unlike isMetricEnabled, reports an uninitialized pair as false instead of throwing.
	 */
	public boolean checkMetricSetupForEntity(String metricId, String entityId) {
		Metric metric = m_metricInstanceTab.get(metricKey(metricId, entityId));
		if (metric == null)
			return false;
		return true;		
	}
	
	public boolean isMetricEnabled(String metricId, String entityId) throws PssInternalException {
		Metric metric = m_metricInstanceTab.get(metricKey(metricId, entityId));
		if (metric == null) {
			StsAlertsLogger.getCollector().fine("metric does not exist yet: " + metricId + " entity: " + entityId);
			throw new InfraException(null, "Trying to check is enabled for metric that has not been initialized yet. metricId: " + metricId
					+ " entityId: " + entityId); 					
		}
		StsAlertsLogger.getCollector().fine("metricid: " + metricId + " entity: " + entityId + " enabled: " + metric.isEnabled());
		return metric.isEnabled();		
	}
		
	/**
	 * Rows rejected by isPassedRowToLoad are dropped silently. The entity's manager is looked up
	 * only for accepted rows.
	 */
	public void addMetricRecord(String metricId, String entityId, long timeSlice, String[] values) throws PssInternalException {
		StsAlertsLogger.getCollector().fine("add record metric: metricId " + metricId + " entity: " + entityId);		
		Metric metric = m_metricInstanceTab.get(metricKey(metricId, entityId));
		if (metric == null) {
			StsAlertsLogger.getCollector().fine("Trying to add metric that has not been initialized yet. metricId: " + metricId + " entityId: " + entityId);
			throw new InfraException(null, "Trying to add metric that has not been initialized yet. metricId: " + metricId + " entityId: " + entityId); 
		}			
		if (metric.isPassedRowToLoad(values)) {
			// Logs the I3Time clock, the system clock and the caller's slice side by side.
			StsAlertsLogger.getCollector().fine("I3 time: " + I3Time.getTime() + " System time: " + System.currentTimeMillis() + " timeslice report: " + timeSlice);
			StsDataManager stsManager = m_stsManager.get(entityId);
			if (stsManager == null) {
				StsAlertsLogger.getCollector().fine("Trying to add metric to entity that has not been initialized yet (no stsManager). metricId: " + metricId + " entityId: " + entityId);
				throw new InfraException(null, "Trying to add metric to entity that has not been initialized yet (no stsManager). metricId: " + metricId + " entityId: " + entityId);
			}
			// Goes into the "alerts_" table created for this metric during initSettings.
			stsManager.addActivityRecord("alerts_" + metricId, entityId, timeSlice, values);
		}						
	}
	
	/**
	 * Any records still buffered in the entity managers are discarded without being sent.
	 */
	public void clearAllSettings() {
		m_metricInstanceTab.clear();
		m_stsManager.clear();		
	}
	
	public void sendData(String entityId) throws PssInternalException {
		StsAlertsLogger.getCollector().fine("sendData + entityId:" + entityId);
		StsDataManager stsManager = m_stsManager.get(entityId);
		if (stsManager == null) {
			StsAlertsLogger.getCollector().fine("Trying to send data of entity that has not been initialized yet (no stsManager). entityId: " + entityId);
			throw new InfraException(null, "Trying to send data of entity that has not been initialized yet (no stsManager). entityId: " + entityId);
		}
		// Flushes every metric table this entity's manager holds.
		stsManager.sendData();
	}
	
	/**
	 * Manual exercise: registers metric "5555" on entity "2036" and, for each slice, adds three
	 * 16-value rows if the metric is enabled, sends, then waits 30 seconds. PssInternalException
	 * is logged as severe; other exceptions propagate.
	 */
	public static void testFunction(int numberOfSlices) throws Exception {
		try {
			PushAlertsManager pam = PushAlertsManager.getPushAlertsManager();			
			List<String> metricIds = new ArrayList<String>();
			metricIds.add("5555");
			List<String> entityIds = new ArrayList<String>();
			entityIds.add("2036");
			pam.initMetricsSettings(metricIds, "2036");
			for (int i=0; i<numberOfSlices; i++) {
				long timeSlice = I3Time.getTime();
					for (String metricId : metricIds) {
						for (String entityId : entityIds) {
							if (pam.isMetricEnabled(metricId, entityId)) {
								pam.addMetricRecord(metricId, entityId, timeSlice, new String[] {"url text 1", "user 1", "3.3", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});
								pam.addMetricRecord(metricId, entityId, timeSlice, new String[] {"url text 2", "user 2", "3.3", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});
								pam.addMetricRecord(metricId, entityId, timeSlice, new String[] {"url text 3", "user 3", "3.3", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});							
							}
							// Sends even when the metric is disabled and no rows were added.
							pam.sendData(entityId);
						}
					}						
				Thread.sleep(30000);
			}		
		} catch (PssInternalException e) {
			StsAlertsLogger.getCollector().severe(e);
		}				
	}
	
	/**
	 * Runs one slice, waits 60 seconds more, then exits with status 1.
	 */
	public static void main(String[] args) throws Exception {
		testFunction(1);
		Thread.sleep(60000);
		System.exit(1);
	}
}
