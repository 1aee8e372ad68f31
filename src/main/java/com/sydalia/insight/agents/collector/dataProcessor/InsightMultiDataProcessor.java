/*
 * Groups several InsightDataProcessors, keyed by mapping id, under one AbstractDataProcessor whose
 * sleep time comes from the collector configuration. The lifecycle hooks init, doTask and
 * afterLoop are passed on to every child. addRecord routes each record to the child registered
 * under the record's mapping id. The manager fills and empties the map through addDataProcessor
 * and removeDataProcessor, and dumpStatistics writes a summary file for each container.
 */
package com.sydalia.insight.agents.collector.dataProcessor;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessor;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InsightMultiDataProcessor extends AbstractDataProcessor {

	/**
	 * Position in the manager's container list; it names the statistics file.
	 */
	private long ID;
	private Map<Long, InsightDataProcessor> dataProcessorMap = new HashMap<Long, InsightDataProcessor>();
	InsightMultiDataProcessorCounters mdpCounters;

	public InsightMultiDataProcessor(long ID) throws Exception {
		super(((InsightConfigurationManager) BasicConfigurationManager
				.getConfManagerInstance().getSpecificConfManager())
				.getCollectorConfig().getDataProcessorSleepTime());
		this.mdpCounters = new InsightMultiDataProcessorCounters();
		this.ID = ID;
	}

	public void addDataProcessor(long mappingID, InsightDataProcessor dp) {
		dataProcessorMap.put(mappingID, dp);
	}

	public void removeDataProcessor(long mappingID) {
		dataProcessorMap.remove(mappingID);
	}

	public InsightDataProcessor getDataProcessor(long mappingID) {
		return dataProcessorMap.get(mappingID);
	}

	public void readObjects() {
	}

	public void writeObjects() {
	}

	public void resetDataProcessorList() {
		dataProcessorMap.clear();
	}

	public int getNumOfDPInMulti() {
		return dataProcessorMap.size();
	}

	/**
	 * The record's mapping id must be registered here. The received counter rises only after the
	 * child has taken the record, and the result is always true.
	 */
	public boolean addRecord(AbstractCollectorRecord sRecord) {
		dataProcessorMap.get(sRecord.getMappingId())
				.addRecord(sRecord);
		this.mdpCounters.recordsReceived.inc();
		return true;
	}

	@Override
	protected void afterLoop() throws Exception {
		// Stops every child still held, which is why the manager removes moved ids before stopping
		// an old container.
		if (getNumOfDPInMulti() == 0) {
			return;
		}
		for (InsightDataProcessor dp : dataProcessorMap.values()) {
			dp.stop();
		}
	}

	@Override
	protected void beforeLoop() throws Exception {

	}

	@Override
	protected void doTask() throws Exception {
		if (dataProcessorMap != null) {
			for (InsightDataProcessor dp : dataProcessorMap.values()) {
				dp.doTask();
			}
		}
	}

	@Override
	protected boolean init() throws Exception {
		// Children are initialised in map order; any results they return are ignored, and true is
		// always returned.
		if (dataProcessorMap != null) {
			for (InsightDataProcessor dp : dataProcessorMap.values()) {
				dp.init();
			}
		}
		logger.fine("initializing InsightMiltiDataProcessor");
		return true;
	}

	@Override
	protected void setLogger() throws Exception {
		if (this.logger == null) {
			this.logger = new AppLogger(
					"insight.agents.collector.dataprocessor");
		}
	}

	public void runIVP(AbstractInstanceInfo instanceInfo,
			ArrayList<IVPResult> ivpResult, boolean printInstInfo) {
	}

	public void runIVP(AbstractInstanceInfo instanceInfo, String agent,
			ArrayList<IVPResult> ivpResult, boolean printInstInfo) {
	}

	@Override
	public void refreshConf() throws Exception {
	}

	@Override
	public String getStatisticsFilePath() {
		// For example, ID 2 gives COUNTERS_LOG_PATH followed by data.processor.counter.log.2;
		// dumpStatistics lowercases the whole path.
		return Constants.StaticsConstants.COUNTERS_LOG_PATH + "data.processor.counter.log"
				+ "." + Long.toString(ID);
	}

	
	@Override
	public void dumpStatistics() throws Exception {
		// Lists the child count and the records received, then each child's statistics numbered
		// from 1 in HashMap iteration order, which need not follow the mapping ids.
		StringBuilder sblOut = new StringBuilder();

		String logFileName = EnhancedString.lower(getStatisticsFilePath());

		int counter = 1;

		this.mdpCounters.recordsReceived.value();

		sblOut.append("InsightMultiDataProcessor:" + E2EConstants.NEW_LINE_STR);
		sblOut.append("Number of data Processors:" + this.getNumOfDPInMulti()
				+ E2EConstants.NEW_LINE_STR);
		sblOut.append("Number of received record:"
				+ this.mdpCounters.recordsReceived.value()
				+ E2EConstants.NEW_LINE_STR);
		if (dataProcessorMap != null) {
			for (InsightDataProcessor dp : dataProcessorMap.values()) {
				sblOut.append("--------------------------------------------------"
						+ E2EConstants.NEW_LINE_STR);
				sblOut.append("DataProcessor " + counter
						+ " statistics:" + E2EConstants.NEW_LINE_STR);
				sblOut.append(dp.getStatistics());
				counter++;
			}
		}
		sblOut.append(E2EConstants.NEW_LINE_STR);

		E2EUtils.createFileWithContent(logFileName, sblOut.toString());
	}

	@Override
	public String getDebugData() {
		// Mapping ids currently held by this container.
		return dataProcessorMap.keySet().toString();
	}
}
