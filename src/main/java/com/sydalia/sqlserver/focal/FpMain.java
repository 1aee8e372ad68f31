package com.sydalia.sqlserver.focal;

import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.PeriodicStatsWriter;
import com.sydalia.db.storage.harvester.DbStorageHarvesterUtil;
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
import com.sydalia.sqlserver.shared.BuildVersion;
import com.sydalia.sqlserver.shared.Constants;
import com.sydalia.sqlserver.shared.I3ValidityCheck;
import com.sydalia.sqlserver.shared.SqlServerSharedLogger;

/**
 * The SQL Server focal point process (launcher pssq_focal): waits for the I3 FP, loads the global
 * params, starts the storage harvester, the SQ and ST schedulers and the SQ listeners.
 */
public final class FpMain extends Thread {

	private static final Logger logger = SqlServerSharedLogger.logger;

	public static void main(String[] args) {
		System.setProperty("PRECISE_JVM", "sql-server");
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension(Constants.SQLSERVER_FOCAL_LOG, Constants.SQLSERVER_PRODUCT_CODE,
				Constants.INSTALLATION_FP, null, Constants.SQLSERVER_TECHNOLOGY);
		new Thread(pssThreadGroup, new FpMain()).start();
	}

	public void run() {
		try {
			ProductJavaLog.setOutLogPath("logs/sql.focal.out");
		} catch (PssInternalException e) {
			e.printStackTrace();
		}
		String fpHost;
		try {
			fpHost = new SiteConfigParms().getLocalName();
		} catch (CommunicationException ce) {
			fpHost = "Unavailable";
		}
		logger.info("-1", "#product-SQ# #installation-FP# on " + fpHost + " version " + BuildVersion.BUILD_VERSION + " build "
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
			System.out.println("FpMain:run - ERROR can not run SQL Server FP - No communication to I3 FP, exiting...");
			logger.severe("-1", "No communication to #product-IN# #installation-FP#, exiting", null);
			System.exit(-1);
			return;
		}

		try {
			GlobalParamsMgr.init(Constants.GLOBAL_PARAMS_META_DATA, Constants.SQLSERVER_PRODUCT_CODE);
			FpServerStatistics.init(logger);
			PeriodicStatsWriter.init(logger);
		} catch (Exception e) {
			logger.severe("-1", "Failed to load the global params", null, e);
		}

		PreciseServer sqlFpServer;
		try {
			sqlFpServer = new PreciseServer(Constants.SQLSERVER_PRODUCT_CODE);
		} catch (Exception e) {
			logger.severe("-1", "Failed to create the listener server", null, e);
			System.exit(-1);
			return;
		}

		Harvester storageHarvester = new Harvester(new DbStorageHarvesterUtil());
		try {
			storageHarvester.startHarvest();
		} catch (PssInternalException he) {
			logger.severe("-1", "Failed to start the storage harvester, continuing", null, he);
		}

		SchedulerManager.startScheduler(Constants.SQLSERVER_PRODUCT_CODE);
		SchedulerManager.startScheduler("ST");

		try {
			sqlFpServer.startListeners();
			JvmUtil.announceJVMUp(Constants.SERVER_FP_AGENT_NAME);
		} catch (Exception e) {
			logger.severe("-1", "Failed to start the listeners", null, e);
			System.exit(-1);
		}
	}
}
