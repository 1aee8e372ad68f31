package com.sydalia.insight.focalManager.controller;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.FocalInitial;
import com.sydalia.insight.focalManager.GroupingControl;
import com.sydalia.insight.focalManager.InsightHarvesterWrapper;
import com.sydalia.insight.focalManager.InsightListener;
import com.sydalia.insight.grouping.GroupingSettings;
import com.sydalia.insight.loading.fwr2.Fwr2main;
import com.sydalia.insight.stc.StcMain;
import com.sydalia.insight.tac.TacMain;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class is the main controller one, which is responsible
 * for starting all the components, including all the checks.
 */
public final class Controller {
	/** timeout for waiting for startup */
	private static final long TIME_TO_WAIT_FOR_STARTUP = 5 * 1000; // 5 seconds

	// status for init, started & stopped
	public final int STARTING_STATUS = -1;
	public final int STARTED_STATUS	 = 0;
	public final int STOPPED_STATUS	 = 1;

	// member object
	private ValidityChecksManager validityChecksMgr = new ValidityChecksManager();
	private ValidityChecksThread validityChecksThread = null;

	private Object lockObj = new Object();

	// just to hold the instance of the controller.
	private static Controller controllerSingeltone = null;

	// indicate the status of the system
	private volatile int focalStatus;

	// hold references to all system components.
	InsightListener listenrComponent = null;
	InsightHarvesterWrapper insightHarvester = null;
	Fwr2main fwr2main = null;
	TacMain tacMain = null;
	StcMain stcMain = null;
	Map<String,ComponentInterface> components = null;

	/**
	 * Lazily creates one shared Controller; synchronized so two first callers cannot each build
	 * their own set of components.
	 */
	public synchronized static Controller getInstance() {
		if (controllerSingeltone == null) {
			controllerSingeltone = new Controller();
		}

		return controllerSingeltone;
	}

	/**
	 * Builds every component and registers it under a display name; any exception is logged and
	 * swallowed, so fields built after the failing step stay null.
	 */
	public Controller() {
		try {
			// init the components' holder
			components = new HashMap<String,ComponentInterface>();

			// Insight listener is the first component
			listenrComponent = new InsightListener();
			components.put("Insight Listener", listenrComponent);

			fwr2main = new Fwr2main();
			components.put("FWR2", fwr2main);

			insightHarvester = new InsightHarvesterWrapper();
			components.put("Insight Harvester", insightHarvester);

			tacMain = new TacMain();
			components.put("TAC", tacMain);

			stcMain = new StcMain();
			components.put("STC", stcMain);

			// init all the checks, read all the check in the configuration
			validityChecksMgr.initialize();

			// init the validity check thread
			validityChecksThread =
				new ValidityChecksThread(validityChecksMgr.getAllChecks());

		} catch (Exception e) {
			PsiLog.logError("3010005", e);
		}
	}

	/**
	 * Starts components in a fixed order: listener, data init, validity checks, then harvester,
	 * STC, TAC and FWR2. Each later start has its own catch so one failure does not stop the rest.
	 */
	public void startFocal() {
		PsiLog.logInfo("3010187");
		// start in startup status
		focalStatus = STARTING_STATUS;
		try {
			// message to console: starting
			PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Starting listener");

			// start the listener
			listenrComponent.startComponent();
			try {
				// initialize data structures
				PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Performing initialization step I.");
				// Grouping settings must exist before the validity thread starts and before
				// FocalInitial loads data.
				initStepI();

				// start validity check thread
				PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Starting validity check thread.");
				validityChecksThread.start();

				// run start up checks
				PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Running validity checks.");
				// Startup checks run before step II, so their results are known before initial
				// data is built.
				validityChecksThread.runStartupChecks(0);

				// start initilization sequence
			    PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Performing initialization step II.");
			    initStepII();
			}
			catch (Exception e) {
		    	PsiLog.logError("3010005", e);
		    }
		    try {
				// start harvester
		    	PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Starting Harvester.");
		    	insightHarvester.startComponent();
			}
			catch (Exception e) {
		    	PsiLog.logError("3010182", e);
		    }
		    try {
		    	// start STC
		    	PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Starting STC.");
				stcMain.startComponent();
			}
			catch (Exception e) {
		    	PsiLog.logError("3010473", e);
		    }
		    try {
		    	// start TAC
		    	PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Starting TAC.");
		    	tacMain.startComponent();
			}
			catch (Exception e) {
		    	PsiLog.logError("3010177", e);
		    }
		    try {
		    	// start FWR2
		    	PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Starting Fwr2.");
		    	fwr2main.startComponent();
			}
			catch (Exception e) {
		    	PsiLog.logError("3010180", e);
		    }

			// change status right now, so that if something got stuck during
			// the setup we'll still start answering to keep alives.
			focalStatus = STARTED_STATUS;

			// Wakes any waitForStarted callers; the status is already STARTED, so they return
			// true.
			notifyStartupEnd();

			// mark product as running to the JVMUtils
	        JvmUtil.announceJVMUp(StringUtils.replaceStringParam(new PsiLogMsg("3010150")));

			// message to console: starting finished successfully
		    PsiLog.logInfo("3010188");

		} catch (Exception e) {
	    	// message to console: start up failed
	    	PsiLog.logError("3010186", e);
	    }

	    // start Scheduler
	    SchedulerManager.startScheduler("IS");

		// initialize the static data in the FocalPointConfig class
	    try {
	    	// Retriever configuration is loaded after startup is announced and after the scheduler
	    	// starts; its failure is only logged and does not change the status.
	    	FPConf.initialize(PsiConstants.API_RETRIEVER_CONFIG_PATH);
	    	String sDRConfFile = FPConf.getConf().getString("data-retriever-conf-file");
	    	FocalPointConfig.initialize(sDRConfFile, "FocalPoint");
	    	ISLogger.initialize();
	    } catch (Exception e) {
	    	PsiLog.logError("3010193", e);
	    }
	}

	/**
	 * Announces the JVM down before stopping components, then stops each one independently;
	 * HashMap order means no stop order is guaranteed.
	 */
	public void stopFocal() {
		// inform the JVMS that we are down
		try{
			PsiLog.logInfo("3010191");
	    	JvmUtil.announceJVMDown(StringUtils.replaceStringParam(new PsiLogMsg("3010150")));
		} catch (Exception e) {
	    	// message to console: stop failed
	    	PsiLog.logError("3010190", e);
		}

		// set status as stopped
		focalStatus = STOPPED_STATUS;

		// traverse all the components and stop them.
		for (Iterator<Map.Entry<String,ComponentInterface>> it = components.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String,ComponentInterface> me = it.next();
			try {
				// message to console: stoping
				PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Stopping " + me.getKey());
				// stop the component
				me.getValue().stopComponent();
			}
			catch (Exception e) {
				// message to console: Stopping failed
				PsiLog.logError("3010190", e);
			}
		}
	}

	/**
	 * initializes data structures.
	 *
	 * @throws Exception
	 */
	public void initStepI() throws Exception {
        // set up the GroupingControl component
        GroupingSettings.setDictionary(PsiConstants.GROUP_DICTIONARY);
		GroupingSettings.setProductName("Insight FocalPoint");
        GroupingSettings.setMultiDictPattern(PsiConstants.ETC_DIR, "group-dictionary-");
        GroupingSettings.registerInterface(new GroupingControl());
	}

	/**
	 * second initialization step: initializes the Focal initial data.
	 */
	public void initStepII() throws Exception {
		// initialize Focal Initial data
		FocalInitial focalInit = new FocalInitial();
       	focalInit.initialize();
	}

	/**
	 * Failures are logged rather than thrown, unlike the run-once methods below.
	 */
	public void requestToRunChecks() {
		try {
			PsiLog.logDebug(PsiConstants.PSI_MGR_DBG,"3010152");
			validityChecksThread.requestToRunChecks();
		} catch (Exception e) {
			PsiLog.logError("3010201",e);
		}
	}

	public void runAllChecksOnce() throws Exception {
		validityChecksThread.runAllChecksOnce();
	}

	public void runIvpChecksOnce() throws Exception {
		validityChecksThread.runIvpChecksOnce();
	}

	public Collection getAllChecks() {
		return validityChecksMgr.getAllChecks();
	}

	/**
	 * Returns a new list holding only the checks flagged to run in IVP; an empty list if none are
	 * flagged.
	 */
	public Collection getIvpChecks() {
		LinkedList result = new LinkedList();
		for (Iterator it = validityChecksMgr.getAllChecks().iterator(); it.hasNext(); ) {
			ValidityCheck check = (ValidityCheck)it.next();
			if (check.isRunIvp())
				result.add(check);
		}

		return result;
	}

	public Collection getCheckByType(int checkType) {
		return validityChecksMgr.getCheckByType(checkType);
	}

	public boolean isComponentEnaled(String componenetName) throws Exception{
		boolean isEnabled = validityChecksMgr.getChecksForComponent(componenetName);

		if(isEnabled) {
			PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Component " + componenetName + " enabled.");
		} else {
			PsiLog.logDebug(PsiConstants.PSI_MGR_DBG, "Component " + componenetName + " disabled.");
		}
		return isEnabled;
	}

	public int focalStatus() {
		// get the focal point status.
		return focalStatus;
	}

	// check if Focal is up
	public boolean isFocalUp() {
		// if Focal is 'not' stopped, then it's up.
		return (focalStatus() != STOPPED_STATUS);
	}

	/**
	 * Waits at most 5 seconds while still starting. Returns false if the status is still STARTING
	 * after the wait, including after an interrupt, which is ignored.
	 */
	public boolean waitForStarted() throws Exception {
		synchronized (lockObj) {
			try {
				// if status is in STARTING, wait for the start up thread to finish
				if (focalStatus == STARTING_STATUS) {
					lockObj.wait(TIME_TO_WAIT_FOR_STARTUP);
				}
			}
			catch (InterruptedException e) {
				// do nothing
			}

			if (focalStatus == STARTING_STATUS) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Must hold lockObj to call notifyAll, the same monitor waitForStarted waits on.
	 */
	private void notifyStartupEnd() throws Exception {
		synchronized (lockObj) {
			lockObj.notifyAll();
		}
	}

	public static void main(String[] args) {
		try {
			// get and start
			Controller.getInstance().startFocal();
		}catch (Exception e) {
			// error starting ...
			PsiLog.logError("3010186", e);
		}
	}
}
