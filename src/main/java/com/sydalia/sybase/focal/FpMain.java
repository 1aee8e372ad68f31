package com.sydalia.sybase.focal;

import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PeriodicStatsWriter;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.Harvester;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.sybase.harvester.FpHarvesterUtil;
import com.sydalia.sybase.shared.BuildVersion;
import com.sydalia.sybase.shared.Constants;
import com.sydalia.sybase.shared.I3ValidityCheck;
import com.sydalia.sybase.shared.SybaseSharedLogger;

/**
 * The Sybase focal point process (launcher pssy_focal): waits for the I3 FP, loads the global
 * params, starts the Sybase harvester, the SY scheduler and the SY listeners.
 */
public final class FpMain extends Thread {

	private static final Logger logger = SybaseSharedLogger.logger;

	public static void main(String[] args) {
		System.setProperty("PRECISE_JVM", "sybase");
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension(Constants.SYBASE_FOCAL_LOG, Constants.SYBASE_PRODUCT_CODE,
				Constants.INSTALLATION_FP, null, Constants.SYBASE_TECHNOLOGY);
		new Thread(pssThreadGroup, new FpMain()).start();
	}

	public void run() {
		try {
			ProductJavaLog.setOutLogPath("logs/sybase.focal.out");
		} catch (PssInternalException e) {
			e.printStackTrace();
		}
		String fpHost;
		try {
			fpHost = new SiteConfigParms().getLocalName();
		} catch (CommunicationException ce) {
			fpHost = "Unavailable";
		}
		logger.info("-1", "#product-SY# #installation-FP# on " + fpHost + " version " + BuildVersion.BUILD_VERSION + " build "
				+ BuildVersion.BUILD_NUMBER + " (" + BuildVersion.BUILD_DATE + ")", null);

		// try every 2 seconds, no more than 20 times
		I3ValidityCheck i3Valid = I3ValidityCheck.getInstance();
		for (int i = 0; i < 20 && !i3Valid.getStatus(); i++) {
			i3Valid.runCheck();
			if (!i3Valid.getStatus()) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ie) {
				}
			}
		}
		if (!i3Valid.getStatus()) {
			System.out.println("FpMain:run - ERROR can not run Sybase FP - No communication to I3 FP, exiting...");
			logger.severe("-1", "No communication to #product-IN# #installation-FP#, exiting", null);
			System.exit(-1);
			return;
		}

		try {
			GlobalParamsMgr.init(Constants.GLOBAL_PARAMS_META_DATA, Constants.SYBASE_PRODUCT_CODE);
			FpServerStatistics.init(logger);
			PeriodicStatsWriter.init(logger);
		} catch (Exception e) {
			logger.severe("-1", "Failed to load the global params", null, e);
		}

		PreciseServer sybaseFpServer;
		try {
			sybaseFpServer = new PreciseServer(Constants.SYBASE_PRODUCT_CODE);
		} catch (Exception e) {
			logger.severe("-1", "Failed to create the listener server", null, e);
			System.exit(-1);
			return;
		}

		Harvester harvester = new Harvester(new FpHarvesterUtil());
		try {
			harvester.startHarvest();
		} catch (PssInternalException he) {
			logger.severe("-1", "Failed to start the harvester, continuing", null, he);
		}

		SchedulerManager.startScheduler(Constants.SYBASE_PRODUCT_CODE);

		try {
			sybaseFpServer.startListeners();
			JvmUtil.announceJVMUp(Constants.SERVER_FP_AGENT_NAME);
		} catch (Exception e) {
			logger.severe("-1", "Failed to start the listeners", null, e);
			System.exit(-1);
		}
	}
}
