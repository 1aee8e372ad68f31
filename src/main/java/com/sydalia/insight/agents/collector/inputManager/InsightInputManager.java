/*
 * Sets up the collector's input side from the configured technology codes. On the first init it
 * creates one settings object per usable tech, each with its own InsightRecordFactory: VC_E and
 * VC_S get a queue reader, VM gets nothing, and other insight tech codes get a directory monitor
 * on Constants.INPUT_FILES_DIR. When no configured tech equals OT (ignoring case), an OT directory
 * monitor is added anyway. The manager then registers itself with the control manager, and the
 * bAlreadyInit flag stops later init calls from rebuilding the settings lists.
 */
package com.sydalia.insight.agents.collector.inputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.InputManager.AbstractInputManager;
import com.sydalia.end2end.collector.InputManager.DirectoryMonitorSettings;
import com.sydalia.end2end.collector.InputManager.QueueReaderSettings;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.Utils;
import com.sydalia.insight.agents.collector.configuration.InsightConfigurationManager;
import com.sydalia.insight.agents.collector.configuration.InsightInstancesManager;
import com.sydalia.insight.agents.collector.record.InsightRecordFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InsightInputManager extends AbstractInputManager {

	/**
	 * Builds the directory monitor settings for one tech. The delete flag and the error-file count
	 * are read from the collector config on each call, so every monitor built during init uses the
	 * values current at that moment.
	 */
	private DirectoryMonitorSettings createDirectoryMonitorSettings(String tech) throws Exception {
		long sleepBetweenChecks = 1500;
		InsightRecordFactory recordFactory = new InsightRecordFactory(0, logger, tech);

		String filesDir = Constants.INPUT_FILES_DIR;
		String errorFileExtension = "err";
		String oldFileExtension = "old";
		boolean shouldDeleteFiles = ((InsightConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
				.getSpecificConfManager()).getCollectorConfig().getdeleteDatFiles();

		// For tech "XY" this gives XY.*\.dat, so a file such as XY_0001.dat fits the format while
		// XY_0001.old or other techs' files do not.
		String fileNameFormat = tech + ".*\\." + "dat";
		String signatureFileExtension = "xod";
		// Despite its name this holds a count, the number of error files, and it is logged and
		// passed on as such.
		int shouldDeleteErrorFiles = ((InsightConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
				.getSpecificConfManager()).getCollectorConfig().getNumberOfErrorFiles();

		logger.fine("creating a new directory monitor settings with the following parameters"
				+ "dir=" + filesDir
				+ ",delete files=" + Boolean.toString(shouldDeleteFiles)
				+ ",file name format=" + fileNameFormat
				+ ",number of error files=" + Integer.toString(shouldDeleteErrorFiles));

		// Directory monitors and queue readers all get this same counter file path, so their input
		// counters share one log.
		String counterFileName = Constants.StaticsConstants.COUNTERS_LOG_PATH + "input.counter.log";

		DirectoryMonitorSettings dirSettings = new DirectoryMonitorSettings(
				0,
				recordFactory,
				filesDir,
				sleepBetweenChecks,
				fileNameFormat,
				signatureFileExtension,
				errorFileExtension,
				oldFileExtension,
				"------------------------------------------------",
				"Products\\insight\\error\\",
				shouldDeleteFiles,
				shouldDeleteErrorFiles,
				counterFileName);
		return dirSettings;
	}

	/**
	 * Queue readers need only the tech as the queue name, a record factory, the poll interval and
	 * the counter file.
	 */
	private QueueReaderSettings createQueueReaderSettings(String tech) throws Exception {
		long sleepBetweenChecks = 1500;
		InsightRecordFactory recordFactory = new InsightRecordFactory(0, logger, tech);

		logger.fine("creating a new queue reader monitor settings with the following parameters for tech "
				+ tech);

		String counterFileName = Constants.StaticsConstants.COUNTERS_LOG_PATH + "input.counter.log";
		QueueReaderSettings queueReaderSettings = new QueueReaderSettings(tech, recordFactory, sleepBetweenChecks,
				counterFileName);
		return queueReaderSettings;
	}

	@Override
	public boolean init() throws Exception {

		// A repeat call returns true at once, so the settings lists are built and the manager is
		// registered only once.
		if (bAlreadyInit)
			return true;
		boolean initOT = false;
		setLogger();

		InsightInstancesManager instancesManager = ((InsightConfigurationManager) BasicConfigurationManager.getConfManagerInstance()
				.getSpecificConfManager()).instances();
		List<String> techs = instancesManager.getHaveTechs();
		// The tech count is only an initial capacity; VM adds nothing and the extra OT monitor can
		// add one more.
		dirSettings = new ArrayList<DirectoryMonitorSettings>(techs.size());
		queueReaderSettings = new ArrayList<QueueReaderSettings>(techs.size());

		Iterator<String> itr = techs.iterator();
		while (itr.hasNext()) {
			String tech = itr.next();
			// OT is noted before the tech-code check, so a configured OT suppresses the extra OT
			// monitor even if that check rejects it.
			if (tech.equalsIgnoreCase("OT")) {
				initOT = true;
			}
			if (Utils.isInsightTechCode(tech)) {
				if (tech.equalsIgnoreCase("VC_E") || tech.equalsIgnoreCase("VC_S")) {
					queueReaderSettings.add(createQueueReaderSettings(tech));
				} else if (tech.equalsIgnoreCase("VM")) {
					// VM gets neither a queue reader nor a directory monitor
				} else {
					dirSettings.add(createDirectoryMonitorSettings(tech));
				}
			}
		}
		if (!initOT) {
			dirSettings.add(createDirectoryMonitorSettings("OT"));
		}
		// Registration comes after both lists are filled, so the control manager never sees a
		// half-built manager.
		CollectorRunTime.getControlManager().addControllable(this);
		bAlreadyInit = true;

		return bAlreadyInit;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void runIVP(AbstractInstanceInfo iInstanceInfo, ArrayList<IVPResult> arrResults, boolean saveLog) {

	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceInfo, String strUserId, ArrayList<IVPResult> arrResults,
			boolean bOnCollector) {

	}

	@Override
	public void setLogger() {
		logger = new AppLogger("insight.agents.collector.input");
	}

}
