/*
 * Loader-side singleton. Its constructor builds a ReporterManager from registry settings, sets the
 * installation id and starts a ReleaseMetricsScheduler, which periodically calls
 * freeUnSampledMetrics. Metric instances are cached per metric/entity pair and created on the
 * first lookup. resetMetricSettings empties that cache, so later lookups rebuild them.
 * sendMetricToFocal hands finished XML to the reporter, and freeUnSampledMetrics builds and fires
 * a green alert for each alerted metric that has stopped being sampled.
 */
package com.sydalia.pulse.pushMetrics.loader;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQConfig;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.msr.MSRManager;
import com.sydalia.pulse.pulsepoint.reporter.IllegalReporterOperationException;
import com.sydalia.pulse.pulsepoint.reporter.ReporterConfig;
import com.sydalia.pulse.pulsepoint.reporter.ReporterManager;
import com.sydalia.pulse.pulsepoint.reporter.ReporterServices;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.IllegalProductOperationException;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductConfig;
import com.sydalia.pulse.pushMetrics.Metric;
import com.sydalia.pulse.pushMetrics.StsAlertsLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.I3Time;

import java.util.Hashtable;
import java.util.Iterator;

public class PullAlertsManager {
	private static PullAlertsManager m_singlePullAlertsManager = null;
	
	/**
	 * Static, but assigned only by the constructor, so sendMetricToFocal needs the singleton to
	 * exist first.
	 */
	private static ReporterServices m_reporterManager;
	private ReleaseMetricsScheduler m_releaseMetricsScheduler;
	
	// registry where reporter params are situated
	private static final String REPORTER_PARAMS_REGISTRY_PATH_FOR_STS= "registry/products/alerts/pulsfocal/";
	
	/**
	 * Keyed by metric id length, ":", metric id and entity id, as built in
	 * getMetricFromMetricsList.
	 */
	private Hashtable<String, Metric> metricInstanceTab = new Hashtable<String, Metric>();
	 
	/**
	 * The unlocked fast path returns an existing instance; otherwise the class lock is taken and
	 * the null check repeated, so only one instance is constructed.
	 */
	public static PullAlertsManager getPullAlertsManager() throws PssInternalException {
		if (m_singlePullAlertsManager != null) {
			return m_singlePullAlertsManager;
		}
		synchronized (PullAlertsManager.class) {
			if (m_singlePullAlertsManager == null) {
				m_singlePullAlertsManager = new PullAlertsManager();
			}
			return m_singlePullAlertsManager;
		}
	}
	
	/**
	 * The scheduler is started last, after the reporter exists. Its first pass comes after a
	 * 30-second sleep, and its getPullAlertsManager call waits on the class lock while the first
	 * instance is still being built.
	 */
	private PullAlertsManager() throws PssInternalException {
		m_reporterManager = initSamplerManager();
		Util.setPointInstallationIdSTS();
		m_releaseMetricsScheduler = new ReleaseMetricsScheduler();
		m_releaseMetricsScheduler.start();
	}
	
	/**
	 * Reads each numeric setting from the registry with its own default; Integer.parseInt and
	 * Long.parseLong throw NumberFormatException on a non-numeric value. These settings build the
	 * "PF" ProductConfig, the MTQConfig queue settings, the ReporterConfig and a ReporterManager
	 * backed by an enabled MSRManager.
	 */
	private ReporterManager initSamplerManager() throws PssInternalException {
		ReporterManager sm = null;		
		
		Util.initData();									
		
		int maxElements = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"1000"));
		boolean urgentSupport = true; 
		int regularBulkSize = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"1"));
		int urgentBulkSize = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"1"));				
		long regularBulkTimeout = Long.parseLong(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"10000"));
		long urgentBulkTimeout = Long.parseLong(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"1000"));		
		int regularThreadPoolLimit = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"2"));
		int urgentThreadPoolLimit = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"2"));
		int keepAliveAttemptsNumber = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"16"));
	 
		long sleppIntervalBetweenAttempts = Long.parseLong(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"60000"));
		long reportWorkerSleepInterval = Long.parseLong(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"60000"));
			
		/* The PF configuration */
		int accessKind = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,Integer.toString(2)));
		int keepaliveType = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,Integer.toString(3)));
		String keepAliveApi = "<root name=\"SCM\"><request id=\"3000\" name=\"keep-alive\">test from alerts</request></root>";
		String messageCode = "pu-focal";
		int maxFailedSendAttempts = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"4"));
		long keepAliveInterval = Long.parseLong(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"1000"));
		int handlingThreads = Integer.parseInt(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"1"));
		long communicationTimeout = Long.parseLong(QuickRegistry.getValueWithDefault(REPORTER_PARAMS_REGISTRY_PATH_FOR_STS,"10000"));
		ProductConfig pfConfig;
	    try {
			pfConfig = new ProductConfig(
				    accessKind, 
				    "PF", 
				    keepaliveType, 
				    keepAliveApi,
				    Util.getMyHostName(),
				    messageCode,
				    maxFailedSendAttempts,
				    keepAliveInterval,
				    handlingThreads,
				    null,
				    communicationTimeout);
		} catch (IllegalProductOperationException e) {
			// Product setup failures surface as InfraException, so callers handle only
			// PssInternalException.
			throw new InfraException(e, "illegal operation");
		}
	    
		MTQConfig mtq = new MTQConfig(maxElements, urgentSupport, regularBulkSize, urgentBulkSize, regularBulkTimeout, urgentBulkTimeout, regularThreadPoolLimit, urgentThreadPoolLimit);
		ReporterConfig reporterConfig = new ReporterConfig(pfConfig, mtq, keepAliveAttemptsNumber, sleppIntervalBetweenAttempts, reportWorkerSleepInterval);
				
		MSRManager msr = new MSRManager();
		msr.setEnable(true);
		sm = new ReporterManager(msr, reporterConfig);
		
		return sm;

	}
		
	/**
	 * Uses the same class lock as the cache fill in getMetricFromMetricsList.
	 */
	public void resetMetricSettings() {
		synchronized(PullAlertsManager.class) {
			metricInstanceTab.clear();
		}
	}

	/**
	 * On a cache miss, builds the Metric under the class lock and caches it, so later calls for
	 * the pair return that instance until the next reset.
	 */
	public Metric getMetricFromMetricsList(String metricId, String entityId) throws PssInternalException {		
		// The key carries the metric id length, so metric "12" on entity "3" and metric "1" on
		// entity "23" get distinct keys.
		String key = String.valueOf(metricId).length() + ":" + metricId + entityId;
		Metric metric = metricInstanceTab.get(key);
		if (metric == null) {
			synchronized(PullAlertsManager.class) {
				metric = Metric.getMetric(metricId, entityId);
				metricInstanceTab.put(key, metric);
			}
		}		
		return metric;
	}

	/**
	 * Logs the full XML at fine level before reporting it; reporter rejections are rewrapped as
	 * InfraException.
	 */
	public void sendMetricToFocal(String xmlToBeSent) throws PssInternalException {
		try {
			StsAlertsLogger.getLoader().fine(xmlToBeSent);
			m_reporterManager.report(xmlToBeSent, false);
		} catch (IllegalReporterOperationException e) {
			throw new InfraException(e, "illegal operation");
		}
	}
	
	/**
	 * An alerted metric is released once its last sample is at or before now minus N slices, with
	 * the slice scaled by 1000. With a 30 slice N is 4, so at now=1,000,000 the cutoff is 880,000.
	 * With a 60 slice N is 1, so the cutoff is 940,000.
	 */
	public void freeUnSampledMetrics() throws PssInternalException {
		Iterator<Metric> iter = metricInstanceTab.values().iterator();
		while (iter.hasNext()) {
			Metric metric = iter.next();
			long lastSampleTime = metric.getLastSampleTime();
			boolean isAlerted = metric.getIsAlerted();
			// in case of 30 second slice we have bigger time saver for closing alerts
			int numberOfTSToSaveAlertBeforeRelease;
			if (metric.getStsTimeSlice() == 30) {
				numberOfTSToSaveAlertBeforeRelease = 4; 
			} else {
				numberOfTSToSaveAlertBeforeRelease = 1;
			}
			long timeToReleaseAlert = I3Time.getTime() - (numberOfTSToSaveAlertBeforeRelease * metric.getStsTimeSlice() * 1000);
			// Metrics that are not alerted are skipped whatever their last sample time.
			if (isAlerted && lastSampleTime <= timeToReleaseAlert) {
				// need to fire close of open alert
				long curTime = I3Time.getTime();
				StsAlertsLogger.getLoader().fine("about to fire green alert (entity: " + metric.getEntityId() + " metric: " + metric.getMetricId() + "). curTime: " + curTime + " lastSampleTime: " + lastSampleTime + " timeToReleaseAlert: " + timeToReleaseAlert);
				// The green XML is built from the Metric's own entity, id, list flag, slice and
				// breakdown count.
				String xml = StsLoaderAlerts.getGreenRequestToFocalXmlProtocol(metric.getEntityId(), metric.getMetricId(), metric.getIsList(), curTime, metric.getStsTimeSlice(), metric.getNumberOfBreakDownValues());
				metric.fireAlert(xml, curTime, metric.getStsTimeSlice(), false);
			}
		}		
	}
	
	/**
	 * Only clears the scheduler's loop flag; the thread exits after its current sleep and pass.
	 */
	public void stopWork() {
		m_releaseMetricsScheduler.stopScheuduler();
	}
}
