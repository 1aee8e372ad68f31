/*
 * Boots the Oracle focal-point process: main starts a thread inside a logging thread group, and
 * run performs the whole startup in a fixed order. It initializes helper parameters and resolves
 * the local host name. It then polls a validity check until the I3 focal point answers, and exits
 * the process if it never does. Only after that does it load global parameters and statistics,
 * derive the root directories, create the server, and start the harvesters, registry instances,
 * schedulers, query dictionaries and SmarTune. The listeners open last. The static directory and
 * host fields are filled during run and exposed through the static getters.
 */
package com.sydalia.oracle.fp;

import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogFine;
import static com.sydalia.oracle.shared.PssOracleFpLoggers.mainLogger;

import com.sydalia.db.query.FpQueries;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.FpServerStatistics;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.I3ValidityCheck;
import com.sydalia.db.shared.PeriodicStatsWriter;
import com.sydalia.db.storage.harvester.DbStorageHarvesterUtil;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssHelperFileParams;
import com.sydalia.oracle.shared.PssHostData;
import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.oracle.shared.PssORIsDatabaseParams;
import com.sydalia.oracle.shared.PssSqlProcess;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.Harvester;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Although it extends Thread, main only uses an instance as the Runnable of another thread, so
 * that run executes inside the logging thread group.
 */
public final class FpMain extends Thread {

	//Data directories
	public static final String FP_DATA_DIR = "data";
	public static final String FP_LOG_DIR = "log";
	public static final int MAX_INSTANCE_FILES_IN_DATA_DIR = 2000;
	public static final int MAX_SYMM_FILES_IN_DATA_DIR = 200;

	private static final String pathSep = System.getProperty("file.separator");

	/**
	 * These four fields stay empty until run assigns them, so the getters return empty strings if
	 * they are called earlier in startup.
	 */
	private static String i3RootDir="";
	private static String fpRootDir="";
	private static String relativeFpRootDir="";
	private static String fpHost = "";

	private static void initGlobals() {

		PssHelperFileParams.init();
		PssHostData.init();
		PssHostType.init();

		// The relative path is products, oracle, fp joined with the platform separator.
		// initWhenI3UP writes tuner_version.cfg under it relative to the working directory, and
		// run later prefixes it with the I3 root to form fpRootDir.
		relativeFpRootDir="products"+pathSep+"oracle"+pathSep+"fp";
	}

	private static void initQueriesMechanism() {

		FPDictionary.getDictionary("oracle",mainLogger);
		FpQueries.getQueries("oracle",mainLogger);
	}

	/**
	 * This runs only after the I3 check succeeds. Any exception, from loading global parameters
	 * through writing the tuner file, is logged once against the tuner_version.cfg path and
	 * startup continues; a failure in an early step skips the later steps of this block.
	 */
	private static void initWhenI3UP() {

		try {
			GlobalParamsMgr.init("products/oracle/conf/global_params.xml", "OR");

			FpServerStatistics.init(mainLogger);
			PeriodicStatsWriter.init(mainLogger);

			String tunerVersion = PssSqlProcess.getTunerVersion("9i");
			// The tuner version is written as a single tunerVersion=value line, replacing any
			// earlier file content.
			FileOutputStream fos = new FileOutputStream(relativeFpRootDir+pathSep+"tuner_version.cfg");
			fos.write(("tunerVersion="+ tunerVersion).getBytes());
			fos.close();

		} catch (Exception e) {
			mainLogger.severe("5002214", null, new Object[] {relativeFpRootDir+pathSep+"tuner_version.cfg"}, e);
		}
	}

	public static String getI3RootDir() {

		return i3RootDir;
	}

	public static String getFpRootDir() {

		return fpRootDir;
	}

	public static String getFpRelativeRootDir() {

		return relativeFpRootDir;
	}

	public static String getFpHost() {

		return fpHost;
	}

	/**
	 * The PRECISE_JVM property is set before anything else. The new thread is created in the
	 * LogThreadGroupExtension group, so threads it creates without naming a group join that group
	 * too.
	 */
	public static void main(String[] args) {
		System.setProperty("PRECISE_JVM", "oracle");
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal", InspectConstants.ORACLE_PRODUCT_CODE, "FP", null,"OR");
		new Thread(pssThreadGroup, new FpMain()).start();
	}

	public void run() {

		try {
			ProductJavaLog.setOutLogPath("logs/oracle.focal.out");
		} catch (PssInternalException e1) {
			e1.printStackTrace();
		}

		initGlobals();

		try {
			// If the site configuration cannot supply the local name, the literal Unavailable is
			// used, so the startup log line still carries a host value.
			fpHost = new SiteConfigParms().getLocalName();
		} catch (CommunicationException ce) {
			fpHost = "Unavailable";
		}

		mainLogger.info("5000940", null, new Object[] {fpHost,"12-05-2015","9.6.3", "i4o", "000953"});

		SharedUtilities.debugPrintln("FpMain:run - Checking I3 FP is up");
		I3ValidityCheck i3Valid = I3ValidityCheck.getInstance(mainLogger);
		boolean i3FpIsup = false;
		// The check is tried up to 20 times with a 2000 ms sleep after each failed attempt, so the
		// process waits at most about 40 seconds before giving up. An interrupt only cuts one
		// sleep short.
		for (int i=0; i < 20; i++) {
			i3Valid.runCheck();
			if (i3Valid.getStatus()) {
				i3FpIsup = true;
				break;
			}
			try {
				SharedUtilities.debugPrintln("FpMain:run - I3 FP is still not up, retrying...");
				Thread.sleep(2000);
			} catch (InterruptedException ie) {
				SharedUtilities.debugPrintln("FpMain:run - Interrupted Exception Caught");
			}
		}
		// Without the I3 focal point nothing else is started and the process exits with status -1.
		if (!i3FpIsup) {
			SharedUtilities.debugPrintln("FpMain:run - ERROR can not run I4O FP - No communication to I3 FP, exiting...");
			mainLogger.severe("5000962", null, null);
			System.exit(-1);
			return;
		}
		if (mainLogFine) mainLogger.fine("I3 FP is up");
		SharedUtilities.debugPrintln("FpMain:run - I3 FP is up");

		initWhenI3UP();

		// Root directories are resolved only at this point, so fpRootDir becomes the I3 root plus
		// the relative product path. Before this it is empty, which is why initWhenI3UP works with
		// relativeFpRootDir.
		PssORIsDatabaseParams pssIsDatabaseParams = PssORIsDatabaseParams.getInstance();
		i3RootDir = pssIsDatabaseParams.pssRootDir();
		fpRootDir = i3RootDir + pathSep + relativeFpRootDir;

		PreciseServer oracleFpServer;
		try {
			SharedUtilities.debugPrintln("FpMain:run - Starting PreciseServer");
			// Failing to create the server is fatal, unlike the harvester failures below, which
			// are only logged.
			oracleFpServer = new PreciseServer(InspectConstants.ORACLE_PRODUCT_CODE);
		} catch (Exception e) {
			mainLogger.severe("5000963", null, null, e);
			System.exit(-1);
			return;
		}

		SharedUtilities.debugPrintln("FpMain:run - Initializing I4O FP Harvester");
		FpHarvesterUtil fpHarvesterUtil = new FpHarvesterUtil();
		Harvester i4oHarvester = new Harvester(fpHarvesterUtil);
		// Each harvester is started independently; a start failure is logged and printed, and
		// initialization continues without that harvester.
		try {
			i4oHarvester.startHarvest();
		} catch (PssInternalException he) {
			mainLogger.severe("5000953", null, new Object[]{he.getMessage()}, he);
			SharedUtilities.debugPrintln("FpMain:run - Failed to start Harvester, continue init..." + he);
			he.printStackTrace(System.out);
		}
		DbStorageHarvesterUtil fpStorageHarvesterUtil = new DbStorageHarvesterUtil();
		Harvester i4oStorageHarvester = new Harvester(fpStorageHarvesterUtil);
		try {
			i4oStorageHarvester.startHarvest();
		} catch (PssInternalException he) {
			mainLogger.severe("5000953", null, new Object[]{he.getMessage()}, he);
			SharedUtilities.debugPrintln("FpMain:run - Failed to start Storage Harvester, continue init..." + he);
			he.printStackTrace(System.out);
		}
		// Load Oracle Applications instances installed at Registry
		if (mainLogFine) mainLogger.fine("Initializing OracleAppsRacInstall");
		SharedUtilities.debugPrintln("FpMain:run - Initializing OracleAppsRacInstall");
		OracleAppsRacInstall.loadInsightOaInstancesFromRegistry();

		// Scheduled tasks init/start
		if (mainLogFine) mainLogger.fine("Initializing scheduled tasks");
		SharedUtilities.debugPrintln("FpMain:run - Initializing scheduled tasks");
		// Two schedulers are started, one under the Oracle product code and one under ST.
		SchedulerManager.startScheduler(InspectConstants.ORACLE_PRODUCT_CODE);
		SchedulerManager.startScheduler("ST");

		// The oracle dictionary and query definitions are loaded after the schedulers start and
		// before the listeners open.
		initQueriesMechanism();

		// SmarTune's handlers run in this process and read the product from its context.
		try {
			SmartuneContext.getInstance().init(InspectConstants.ORACLE_PRODUCT_CODE);
		} catch (SmtException se) {
			mainLogger.warning("-1", "Failed to initialize #SMT#, continue init...", null, se);
		}

		// The listeners are started only after the harvesters, schedulers, query dictionaries and
		// SmarTune have been initialized. A failure here exits the process with status -1.
		try {
			if (mainLogFine) mainLogger.fine("Calling PreciseServer.startListeners()");
			SharedUtilities.debugPrintln("FpMain:run - Calling PreciseServer.startListeners()");
			oracleFpServer.startListeners();
			if (mainLogFine) mainLogger.fine("After Calling PreciseServer.startListeners()");
			SharedUtilities.debugPrintln("FpMain:run - After Calling PreciseServer.startListeners()");
		} catch(Exception e) {
			mainLogger.severe("5000964", null, null, e);
			System.exit(-1);
			return;
		}

		// Refresh ORDA xml file after update
		File file = new File("products"+pathSep+"oracle"+pathSep+"bin"+pathSep+"after_upgrade.tmp");
		// The marker file is deleted after refreshORDA returns, even when the refresh only logged
		// a warning, so each marker triggers at most one refresh.
		if(file.exists()) {
			if (mainLogFine) mainLogger.fine("after_upgrade.tmp exists - refreshing cache");
			SharedUtilities.debugPrintln("FpMain: after_upgrade.tmp exists - refreshing cache");
			refreshORDA();
			file.delete();
		}
	}
	/**
	 * Builds a fixed REFRESH_ORDA input document and sends it synchronously to
	 * or-update-focalpoint-xml at the OR FP address. Any exception is logged as a warning and not
	 * rethrown, so startup never fails here.
	 */
	private void refreshORDA() {
		try {
			if (mainLogFine) mainLogger.fine("Refreshing ORDA");
			SharedUtilities.debugPrintln("FpMain: Refreshing ORDA");
			String inputXML = "<input><mode>REFRESH_ORDA</mode></input>";
			InputStream inputSream = new ByteArrayInputStream(inputXML.getBytes());
			Document inputDoc = new SAXBuilder().build(inputSream);
			ClientData clientData = new ClientData(inputDoc);
			ClientRequestor requestor = new ClientRequestor("or-update-focalpoint-xml", "/product_n_code/OR/FP");
			requestor.sendAndReceive(clientData);
			if (mainLogFine) mainLogger.fine("Finish to refresh ORDA");
			SharedUtilities.debugPrintln("FpMain: Finish to refresh ORDA");
		}
		catch(Exception e) {
			mainLogger.warning("5004117", null, null, e);
		}
	}

}
