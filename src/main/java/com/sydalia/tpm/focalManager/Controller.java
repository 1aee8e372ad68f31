/*
 * Starts and stops the FocalPoint through one shared instance and records its lifecycle state for
 * status queries. startFocal runs a fixed sequence: listener, scheduler, configuration, harvester,
 * findings, J2EE and .NET collector sync, then the JVM status thread. STARTED_STATUS is set only
 * if every step returns without throwing. The harvester and JVM status thread log their own
 * failures, so those failures do not stop startup.
 */
package com.sydalia.tpm.focalManager;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.harvester.Harvester;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.tpm.expert.shared.JvmStatusManager;
import com.sydalia.tpm.findings.FindingsConfiguration;
import com.sydalia.tpm.harvester.HarvesterServersProducer;
import com.sydalia.tpm.shared.FpLogger;

/**
 * Controller Class provides central initialization mechanism. It starts the FocalPoint according to the XML.
 * startFocal() starts FocalPoint s and listenrs and logs.
 * stopFocal() stops FocalPoint and listeners
 * getFocalStatus() current status of FocalPoint.
 *
 */

public class Controller {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final Controller controllerSingeltone = new Controller();
	public final int STARTING_STATUS	= -1;
	public final int STARTED_STATUS		= 0;
	public final int STOPPED_STATUS		= 1;
	/**
	 * Volatile so the status handler's threads see updates made by the startup thread. Until
	 * startFocal runs it holds the int default 0, the value of STARTED_STATUS.
	 */
	private volatile int focalStatus;
	
	public TpmListener tpmListener = new TpmListener(); // helper class that start and stop TpmListener
	protected Harvester harveter;
	protected static final String JVM_STATUS_MGR = "JVM status manager";	 // name to be used to identify the JVM status thread in the thread dump

	/**
	 * Built at class-load time, before startFocal, and read for "data-retriever-conf-file".
	 */
	public static Conf conf = ConfFactory.createXMLConf("products/tpm/focalpoint/config/focalpoint-config.xml"); 

	public static Controller getInstance(){
		return controllerSingeltone;
	}

	private Controller(){}

	public void startFocal() throws Exception{

		FpLogger.getLogger().info("3900002", null, null);

		focalStatus = STARTING_STATUS;

		FpLogger.getLogger().fine("3900017", null, null);
		// Runs first; the listener exits the JVM if another FocalPoint already answers on the TP
		// port.
		tpmListener.startListener();

		// start Scheduler
		SchedulerManager.startScheduler ("TP");
		
		// Must precede initHarvester, which reads FPConf.getConf().
		FPConf.initialize("products/tpm/focalpoint/config/focalpoint-config.xml"); 
		String sDRConfFile = conf.getString("data-retriever-conf-file");
		FocalPointConfig.initialize(sDRConfFile);
		ISLogger.initialize();

		initHarvester(FPConf.getConf());	
		
		FindingsConfiguration.init();
		
		J2eeController.init();
	
		DotNetController.init();
		
		startJvmStatusManager();
		
		// Skipped if any earlier step throws, leaving the status at STARTING_STATUS.
		focalStatus = STARTED_STATUS;
		JvmUtil.announceJVMUp("TPM FocalPoint");
		FpLogger.getLogger().info("3900006", null, null);
		FpLogger.getLogger().info("3900009", null, null);
	}

	public void stopFocal(){
		
		try {
			FpLogger.getLogger().info("3900008", null, null);

			JvmUtil.announceJVMDown("TPM FocalPoint");
			tpmListener.stopListener();
			// Set only after the listener stops; if stopListener throws, the status keeps its
			// earlier value.
			focalStatus = STOPPED_STATUS;
			FpLogger.getLogger().info("3900010", null, null);
		}
		catch (Exception e){
			FpLogger.getLogger().severe("3900007", null, null, e);
		}
	}

	public int getFocalStatus(){
		return focalStatus;
	}
	
	public void initHarvester(Conf conf){
	       try{	      
	            HarvesterServersProducer hsp = new HarvesterServersProducer();
	            hsp.init(conf.getConf("harvester"));		
	            harveter = new Harvester(hsp);
	            // Any failure while building or starting the harvester is logged and not rethrown,
	            // so startup continues without it.
	            harveter.startHarvest();
	            FpLogger.getLogger().fine("Harvester started successfully.");
	        }catch (Exception harvestEx){
	            FpLogger.getLogger().severe("3900018",harvestEx);
	        }
	}
	
	private static void startJvmStatusManager() {       
        try {
	        JvmStatusManager jvmStatusMgr = JvmStatusManager.getInstance();
	        Thread jvmStatusMgrThread = new Thread(jvmStatusMgr);
	        jvmStatusMgrThread.setName(JVM_STATUS_MGR);
	        // As a daemon, the thread does not keep the JVM alive once the other threads end.
	        jvmStatusMgrThread.setDaemon(true);
	        jvmStatusMgrThread.start();
	    }
        catch(Throwable t) {
            // bad. can't start JVM status mgr.
            FpLogger.getLogger().severe("7020065",t);
        }
    }
}
