package com.sydalia.pulse.pulsepoint.pointController;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPReport;
import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsepoint.InformPointException;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.msr.MSRManager;
import com.sydalia.pulse.pulsepoint.msr.MSRServices;
import com.sydalia.pulse.pulsepoint.reporter.ReporterConfig;
import com.sydalia.pulse.pulsepoint.reporter.ReporterManager;
import com.sydalia.pulse.pulsepoint.reporter.ReporterServices;
import com.sydalia.pulse.pulsepoint.requestsHandler.RequestsHandlerManager;
import com.sydalia.pulse.pulsepoint.requestsHandler.RequestsHandlerServices;
import com.sydalia.pulse.pulsepoint.sampler.SamplerManager;
import com.sydalia.pulse.pulsepoint.sampler.SamplerServices;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * This is the main class of Inform/Alerts InformPoint. It implements the <code>PointControllerServices</code> in order to
 * provide the Control Service for the Inform/Alerts InformPoint
 */
public class PointControllerManager  implements PointControllerServices
{
	// Log object
	public static LogServices m_rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.PointController","PU","PUPNT", true);


	public static final String VERSION = "Inform Alerts InformPoint V8.5 Pilot (16/06/08))";


	// Descriptions
	private static final String REGISTRY_DESCRIPTION = "Inform/Alerts Point product's registry parameters";
	private static final String INSTALLATION_ID_DESCRIPTION = "Inform/Alerts Point product's installation id";
	private static final String HOSTNAME_DESCRIPTION = "Inform/Alerts Point product's server hostname";
	private static final String IS_MAIN_INFORM_POINT_DESCRIPTION = "Is this Inform/Alerts Point located on the same server with Inform/Alert Focal Point";
	private static final String VERSION_DESCRIPTION = "Inform/Alerts Point sub version";
	private static final String PSPU_IVP_SCRIPTS_FILE_NAME = "products/pulse/bin/pspu_ivp_scripts.xml";
	
	// PointController life cycle states keyword
	public static final int STARTUP_BEGINS_STAGE = 0;                 // PointController startup();
	public static final int SETUP_STAGE = 1;                          // PointController setup  [STARTUP_BEGINS_STAGE --> SETUP_STAGE]
	public static final int COMPONENTS_CREATION_STAGE = 2;            // PointController building components [SETUP_STAGE --> COMPONENTS_CREATION_STAGE]
	public static final int SAMPLER_STARTED_STAGE = 3;                // PointController starts the sampler initialization
	public static final int SHUTDOWN_STAGE = 4;                       // PointController shutdown();
	
	// Error codes in running the InformPoint
	// NOTE: this values are used at the SetUp & startUp of the InformPoint
	public static final int INFORM_POINT_STARTUP_FAILURE = 2000;
	public static final int SETUP_FAILURE = 2001; 				      // setup() failed - during setUp() phase
	public static final int COMPONENTS_CREATION_FAILURE = 2002; 	  // failure during building components phase
	public static final int SAMPLER_INIT_FAILURE = 2003; 			  // failure during the init sync of the sampler
	
	// Keep alive request return codes
	public static final int KEEP_ALIVE_OK = 0;
	public static final int KEEP_ALIVE_ERROR = 1;

	// Not a configuration parameter, static constant - the time we wait during pointShutdown
	// before sending the shutdown message.
	private static final long SLEEPING_TIME_BEFORE_39 = 3000;

	// debug life cycle stage  
	public volatile int lifeCycle = STARTUP_BEGINS_STAGE;
	
	// Once we request to shutdown InformPoint we set this to true
	// so availability updates during the shutdown process are ignored.
	public volatile boolean m_isShutdownRequested;
	
	// Comm
	private MSRServices m_comm;
	
	// Reporter
	private ReporterServices m_reporter;
	
	// Sampler
	public SamplerServices m_sampler;
	
	// Log timer thread
	private LogTimer m_logTimerThread;
	
	// Requests handler
	private RequestsHandlerServices m_requestsHandler;

	// Thread for the sampler init sync, allowing PointController to do other stuff while we wait
	public InitSamplerThread m_initSamplerThread;
	
	
	/**
	 * Inform/Alerts InformPoint's controller constructor
	 *
	 * Create the service thread responsible for the sampler init sync
	 */
	public PointControllerManager()
	{
	    m_rLogger.log(LogServices.INFO,"3500001", new Object[] { Util.getMyHostName()});
		m_initSamplerThread = new InitSamplerThread();
		
		m_initSamplerThread.setName("InitSamplerThread");
	} // PointControllerManager
	
	
	public int getLifeCycle() 
	{
		return lifeCycle;
	} // getLifeCycle

	public int getInitSamplerThreadStatus()
	{
		return m_initSamplerThread.getStatus();
	}


	public void startup() 
	{
		startup(null, null, null, null, null);
	}


	/**
	 * Start Inform/AlertsPoint:
	 * 1. Perform setup of PointController global data
	 * 2. Construct InformPoint's components: IVP, MSR, Reporter, Sampler, LogTimer and RequestHandler.
	 * 3. Start InformPoint
	 *
	 * @param ivpController - used if given, null will activate the getInstance() method
	 */
	public void startup(MSRServices comm, ReporterServices reporter, SamplerServices sampler, RequestsHandlerServices requestsHandler, IVPController ivpController) 
	{		
		if(m_rLogger.finerActive()) 
		{
			m_rLogger.finer("3500002: Infrom/Alerts InformPoint Controller starting up...");
		}
		
		// PointController setup
		try
		{
			// Every failure on this path, whether setup returns false or throws a
			// RuntimeException, ends in quickPointShutdown with SETUP_FAILURE, and the method
			// returns before any component is built.
			if (setup() == false)
			{
				m_rLogger.finer("3500003: Setup has failed causing the Alerts/InformPoint to perform shutdown");
	    		quickPointShutdown(SETUP_FAILURE, "Setup has failed, causing the Alerts/InformPoint to perform shutdown");
	    		return;
	    	}
	    }
    	catch (RuntimeException re)
    	{
    		m_rLogger.log(LogServices.CONFIG,"3500004", re);
    		quickPointShutdown(SETUP_FAILURE, "Setup has failed because of a Runtime Exception causing the Alerts/InformPoint to perform shutdown:\nException message:" + re.getMessage());
    		return;
    	}
		
		// Build components
		// If we were asked to build all component we shall do so.
	    try
	    {
	    	buildComponents(comm, reporter, sampler, requestsHandler, ivpController);
	    } // try building components
		catch (CommunicationException ce)
    	{
    		m_rLogger.log(LogServices.SEVERE,"3500005", ce);
    		quickPointShutdown(COMPONENTS_CREATION_FAILURE,  ce.getMessage());
    		return;
    	} // catch CommunicationException
    	catch (RuntimeException re)
    	{
    		m_rLogger.log(LogServices.SEVERE,"3500006", re);
    		quickPointShutdown(COMPONENTS_CREATION_FAILURE,  re.getMessage());
    		return;
		} // catch RuntimeException

		// Check the main InformPoint, retrying up to 15 times a minute apart
		int counter = 0;
		Exception exception = null;
		boolean success = false;
		// Util.checkMainInformPoint is attempted at most 15 times with a 60 second sleep after
		// each failure, so startup can block this thread for about 15 minutes before giving up.
		// The logged count is the number of attempts still left, which reaches 0 on the last one.
		while (counter++ < 15 && !success) {
			try {
				Util.checkMainInformPoint();
				success = true;
			} catch (InformPointException e) {
				exception = e;
				m_rLogger.log(LogServices.CONFIG, "3500054", new Object[] {60, 15 - counter});
		        try
		        {
		            Thread.sleep(60 * 1000);
		        }
		        catch (InterruptedException ie)
		        {
		        	// An interrupt during the wait between attempts ends the startup at once with
		        	// a components creation failure instead of moving on to the next attempt.
		        	m_rLogger.log(LogServices.WARNING, "3503033", ie);
		    		quickPointShutdown(COMPONENTS_CREATION_FAILURE,  ie.getMessage());
		    		return;
		        }
			}
		}
		// This is reached only after all 15 attempts have thrown. Each attempt overwrites
		// exception with the InformPointException it threw, so the shutdown reason is the message
		// of the final attempt.
		if (!success) {
			m_rLogger.log(LogServices.WARNING, "3503033");
			quickPointShutdown(COMPONENTS_CREATION_FAILURE, exception.getMessage());
			return;
		}

		// Get the init sync thread started
	    m_rLogger.log(LogServices.CONFIG,"3500007" );

	    // The init sync thread is started only after setup, component building and the main
	    // InformPoint check have all passed. Any early return above leaves the thread unstarted,
	    // so its status stays BEFORE_INIT.
	    m_initSamplerThread.start();
	} // startup
	

	/**
	 * Runs the setup steps in order and returns false at the first step that fails. Util.initData
	 * and Util.createLog come first because the later steps depend on global data and the log. The
	 * IVP scripts file is loaded only after the registry has loaded.
	 */
	private boolean setup()
	{
    	if(m_rLogger.finerActive()) 
    	{
    		m_rLogger.finer("3500008:Inform/Alerts InformPoint Controller setting up global data...");
    	}
    	
    	// Life cycle stage 
    	lifeCycle = SETUP_STAGE;
        
        // initialize global data.
        Util.initData();
        
        // Create the log
        Util.createLog();

        // Wait for i3 focal point
        if (Util.waitForI3Focal()==false)
        {
            m_rLogger.log(LogServices.CONFIG,"3500009");
        	return false;
        }
        
        // collect statistics - load registry started
		long time1Long = System.currentTimeMillis();
		Date time1 = new Date(time1Long);
		
        // Load registry
        if (Util.loadRegistry()==false)
        {
        	m_rLogger.log(LogServices.WARNING,"3500010");
        	return false;
        }
        
        // collect statistics - load registry finished
		long time2Long = System.currentTimeMillis();
		Date time2 = new Date(time2Long);
		// The registry load time is measured with wall clock millis. For example, a start at 1000
		// and an end at 1450 is reported as 450 milliseconds.
		long loadregistryPeriod = time2Long - time1Long;
        
        // generate IVPMessage about load registry - statistics
        Properties statistics = new Properties();
        statistics.setProperty("load registry start time", time1.toString());
        statistics.setProperty("load registry end time", time2.toString());
        statistics.setProperty("Time of loading registry (in milliseconds)", Long.toString(loadregistryPeriod));
        IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.loadRegistry","_none_", "Load registry statistics ", "DEFAULT_OBJECT_TYPE", statistics));
        
        IVPController.loadIVPScriptsXmlFile(PSPU_IVP_SCRIPTS_FILE_NAME);
        
        // Load the installation id
        if (Util.loadPointInstallationId(15) == false)
        {
        	m_rLogger.log(LogServices.CONFIG,"3500011");
    		return false;
        }
        
		// Check that there is no other InformPoint in the environment
		boolean anotherPointExists = Util.checkAnotherPoint();
		// Only one InformPoint may run in the environment, so finding another one fails the setup.
		if (anotherPointExists)
		{
			m_rLogger.log(LogServices.CONFIG, "3500012");
			return false;
        }
		
		if (m_rLogger.finerActive()) 
		{
			m_rLogger.finer("3500013:Infrom/Alerts InformPoint Controller global data set up successfully"); 
		}

    	return true;
	}
	
	
	/**
	 * Each component given as null is built here, and a non-null one is used as it is. The order
	 * matters because of the dependencies: the reporter needs comm, the sampler needs the
	 * reporter, and the log timer and requests handler need the sampler. Every component, injected
	 * or built, is enabled.
	 */
	private void buildComponents(MSRServices comm, ReporterServices reporter, SamplerServices sampler, RequestsHandlerServices requestsHandler, IVPController ivpController) throws CommunicationException
	{
    	if(m_rLogger.finerActive()) 
    	{
			m_rLogger.finer("3500014:Infrom/Alerts InformPoint Controller building components...");
    	}
    	
    	// life cycle stage 
    	lifeCycle = COMPONENTS_CREATION_STAGE;

    	// Build components
    	// IVP
    	if (ivpController == null)
		{
			// m_ivpController is static, so it is shared by every instance of this class. The most
			// recent call to buildComponents decides what getIVPController returns.
			m_ivpController = IVPController.getInstance();
    		if (m_rLogger.finerActive()) 
    		{
    			m_rLogger.finer("3500050: IVP controller created");
    		}
		}
		else
		{
			m_ivpController = ivpController;
		}
    	
    	// MSR
    	if (comm == null)
		{
    	  m_comm = new MSRManager();
    		if (m_rLogger.finerActive()) 
    		{
    			m_rLogger.finer("3500015:MSR module created");
    		}
		}
		else
		{
			m_comm = comm;
		}
    	m_comm.setEnable(true);
    	
    	// Reporter
    	if (reporter == null)
		{
    	  ReporterConfig reporterConfig = Util.getReporterConfig();
		  m_reporter = new ReporterManager(m_comm, reporterConfig);
    	  if (m_rLogger.finerActive()) 
    	  {
    		  m_rLogger.finer("3500016: REPORTER module created"); 
    	  }
		}
		else
		{
		  m_reporter = reporter;
		}
    	m_reporter.setEnable(true);
		// The controller registers as an availability listener, so notifyUpdate can later enable
		// or disable the reporter.
		m_reporter.addListener(this);
    	
        // Sampler
    	if (sampler == null)
		{
    	  m_sampler = new SamplerManager(m_reporter);
    	  if (m_rLogger.finerActive()) 
    	  {
    		  m_rLogger.finer("3500017: SAMPLER module created"); 
    	  }
		}
		else
		{
		  m_sampler = sampler;
		}
    	
    	
        // Build a log timer if needed
        if (Util.enableLogTimer)
        {
            m_logTimerThread = new LogTimer(Util.logTimerInterval, m_sampler);
            m_logTimerThread.start();
        }
        
        // Requests Handler
        if (requestsHandler == null)
		{
          m_requestsHandler = new RequestsHandlerManager(m_sampler, this);
    	  if (m_rLogger.finerActive()) 
    	  {
    		  m_rLogger.finer("3500018: REQUESTS_HANDLER module created");
    	  }
		}
		else
		{
			m_requestsHandler = requestsHandler;
		}
        m_requestsHandler.setEnable(true);
        m_requestsHandler.startup();
    	
    	if (m_rLogger.finerActive()) 
    	{
    		m_rLogger.finer("3500019: Inform/Alerts InformPoint Controller built components successfully"); 
    	}
    	
		
        // set the ivp controller to all managers     
    	
		m_ivpController.setManagers(new IVPSupportable[]{this, m_reporter, m_sampler, m_comm, m_requestsHandler});
	}


	// Keep alive mechanism
	public int keepAliveRequest()
	{
		return KEEP_ALIVE_OK;
	}

	/**
	 * Shuts the InformPoint down. The flag is set first so that availability updates cannot
	 * re-enable the reporter during shutdown. Components are disabled before they are shut down,
	 * and the requests handler is stopped first. The reporter queue is cleared before the reporter
	 * is shut down. The shutdown message goes to the InformFocal only after a fixed 3000 ms pause.
	 * This method assumes that buildComponents ran, because the component fields are used without
	 * null checks.
	 */
	public void pointShutdown(boolean systemExit)
	{
	    m_rLogger.log(LogServices.CONFIG,"3500049");

		m_isShutdownRequested = true;
		
		// Life cycle stage 
		lifeCycle = SHUTDOWN_STAGE;
		
		// Get rid of the sentry file of the registry if it exists
		Util.deleteSentryFile();
	    
		// Stop attempts to run init sync
	    m_initSamplerThread.shutdown();
	    
		// Disable request handler
	    m_requestsHandler.setEnable(false);
	
		// Disable comm
	    m_comm.setEnable(false);
	    
	    // Disable the reporter before shutting down the sampler & requests handler 
	    m_reporter.setEnable(false);
	
	    // First, we shutdown the request handler
	    m_requestsHandler.shutdown();
	    
	    // Next, stop the log timer if needed in order quiet down unnecessary error messages
	    if (Util.enableLogTimer)
	    {
	    	m_logTimerThread.interrupt();
	    }
	    
	    // clear the reporter queue
	    m_reporter.clear();
	    
	    // Next, shutdown the reporter
	    m_reporter.shutdown();
	    
	    // Shutdown sampler
	    m_sampler.shutdown();
	    
	    // We wait a while before sending the shutdown message
	    try
	    {
	      // An interrupt cuts the pause short and is only logged. The shutdown message is still
	      // sent.
	      Thread.sleep(SLEEPING_TIME_BEFORE_39);      
	    }
	    catch (InterruptedException e)
      {
		    m_rLogger.log(LogServices.SEVERE, "3500020", e);
	    }
		
        // Send the shutdown message to the InformFocal
		sendShutdownMessage();
		
		if (m_rLogger.finerActive()) 
		{
			m_rLogger.finer("3500021: Shutdown message was sent to the InformFocal");
		}
		
		// Display that we finished
		System.out.println("Alerts/Inform InformPoint was shut down...");
		
	  m_rLogger.log(LogServices.INFO, "3500022");
	  
		// Terminate this JVM and exit
		if (systemExit)
		{
			if(m_rLogger.finerActive()) 
	    	{
		    	m_rLogger.finer("3500023: Terminating JVM...");
		    }
		    
		    System.exit(0);
		} // if systemExit
	} // pointShutdown


    // a wrapper which invoke Util class method, for IVP purposes
	private void sendShutdownMessage()
	{
		Util.sendPointShutdownMessage();
	} // sendShutdownMessage


	/**
	 * Activate the reporter in case of product availability
     */	
    public void notifyUpdate(String productCode, boolean available)
    {
		// Updates that arrive after a shutdown request are ignored, so the disabled reporter is
		// never turned back on.
		if (m_isShutdownRequested)
		{
			// do not activate the reporter if we requested a shutdown
			return;
		}
    	
    	if (available)
    	{
    		m_rLogger.log(LogServices.CONFIG,"3500024");
    	}
    	else
    	{
    		m_rLogger.log(LogServices.CONFIG,"3500025");
    	}
    	
  		// activate/disable the reporter according to the product's availability
    	m_reporter.setEnable(available);
    	
    } // notifyUpdate
    
    
    /**
     * Logs the reason and stops the Inform/Alerts InformPoint through the KM.
     * 
     * @param errorCode the error code reason for the quickPointShutdown()
     * @param description the description of the given error code reason for the quickPointShutdown()
     */
	public void quickPointShutdown(int errorCode, String description)
	{
		m_rLogger.log(LogServices.CONFIG, "3500026", new Object[] { description });
		
		// Stops through the KM with the given error code and description. The final argument is
		// always true from this class.
		Util.KMStop(errorCode, description, true);
	} // quickPointShutdown


	public void initSync() 
	{
		m_initSamplerThread.initSync();
	}


	/**
	 * Class that wraps a single thread that loops requesting and handling InitSync from the Sampler
	 * Each time the thread runs it tries to init sync, 
	 * then sleeps till a new InitSync request is received or a retry timeout occurs
	 */
	class InitSamplerThread extends Thread
	{
		// possible initSamplerThread statuses
		public static final int BEFORE_INIT = 0; 
		public static final int INITIALIZING = 1;  // initializing thread for the first time
		public static final int INIT_FAILED = 2; 
		public static final int INIT_SUCCEEDED = 3; 
		public static final int INIT_SYNC = 4;     // waiting to initSync request
		public static final int RUNNING_SYNC = 5; 
		public static final int INIT_SYNC_RETRY = 6; 
		
		private volatile int initSamplerThreadStatus = BEFORE_INIT;
		/**
		 * Set by initSync. runSync clears it before each sync, so a request that arrives while a
		 * sync is running makes the loop sync again without waiting.
		 */
		private volatile boolean isSyncRequested = false;  // A flag for the InitSampler thread to say another sync was requested while it was executing one already  
		private volatile boolean isSyncShutRequested = false; 		
		

		public void run() 
		{
			if (m_rLogger.finerActive()) 
			{
			       m_rLogger.finer("Inside InitSamplerThread - run");
			} // if

			// Life cycle stage 
			initSamplerThreadStatus = INITIALIZING;
			
	    	// Do not start syncing if a shutdown was already requested
	    	if (m_isShutdownRequested)
	    	{
	    		return;
	    	}

			if (m_rLogger.finerActive()) 
			{
			       m_rLogger.finer("3500027: Init Sampler Thread started..");
			} // if
	
	    	// Life cycle stage 
	    	lifeCycle = SAMPLER_STARTED_STAGE;
	    	
			try
			{
	
				// Run init sync 
				runSync();
			} // try running sync
	        catch (RuntimeException re)
	        {
	    		m_rLogger.log(LogServices.SEVERE,"3500028", re);
	            quickPointShutdown(SAMPLER_INIT_FAILURE, "The Infrom/Alerts InformPoint is stopped due to an unexpected error" + re.getMessage());
	            initSamplerThreadStatus = INIT_FAILED;
	            return;
	        }        
		} // run
		
		
		public int getStatus() {
			return initSamplerThreadStatus;
		}

		// wakes the thread with notify() rather than interrupting it
		public void initSync() 
		{
			if (m_rLogger.finerActive()) 
			{
			       m_rLogger.finer("Inside PointControllerManager - initSync");
			} // if
			
			// The flag is set and notify is called under the same monitor as runSync's wait. A
			// request that comes between the flag check and the wait therefore cannot be lost.
			synchronized (this) {
				isSyncRequested = true; 
				notify();
			}
		} // initSync
		
		/**
		 * Runs the init sync again and again until shutdown. The first pass decides whether the
		 * point survives: a failure shuts it down, and a success creates the sentry file. After
		 * that, a failed sync waits for the sync timeout and then retries, while a successful one
		 * waits for the next initSync or shutdown request. Both waits are skipped when a request
		 * came in during the sync.
		 */
		public void runSync() 
		{
			if (m_rLogger.finerActive()) 
			{
			       m_rLogger.finer("Inside InitSamplerThread - runSync");
			} // if
			
			// Life cycle stage 
			initSamplerThreadStatus = INITIALIZING;
			
			boolean activateTimeout = false;
			long startTime = Util.getI3CommonTime();
			long endTime = -1;
        	String startTimeStr = new Date(startTime).toString();
        	String endTimeStr = "End time: Not defined - sync is working";
			
			while (!isSyncShutRequested)   
			{
				boolean rc = false;
				try {
					isSyncRequested = false; // reset before syncing, so a request arriving meanwhile is not lost
			
					if (m_rLogger.finerActive()) 
					{
					       m_rLogger.finer("3500029: The Infrom/Alerts InformPoint is about to execute init sync.");
					} // if
					
		        	IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.syncStartEndTime","_none_", "init sync start/end time", "DEFAULT_OBJECT_TYPE", 
		                                                                                                        "Sync start time: " + startTimeStr + ", " +
		                                                                                                       "End time: " + endTimeStr));
					// INITIALIZING means this is the first pass, which picks the first-sync log
					// codes.
					if (initSamplerThreadStatus == INITIALIZING) {
						m_rLogger.log(LogServices.CONFIG, "3500052");
					} else {
						m_rLogger.log(LogServices.CONFIG, "3500030");
					}
					// An exception from the sampler is handled the same way as a false result.
					rc = m_sampler.initSync(); 
					
					if (initSamplerThreadStatus == INITIALIZING) {
						m_rLogger.log(LogServices.CONFIG, "3500051");  
					} else {
						m_rLogger.log(LogServices.CONFIG, "3500031"); 
					}
				} 
				catch (Exception e) 
				{
					m_rLogger.log(LogServices.SEVERE, "3500032", e);
					rc = false;
				} // catch  
				
				// A failure of the first init sync shuts down the InformPoint;
				// a failure of a later one schedules a retry after the sync timeout
				if (initSamplerThreadStatus == INITIALIZING) {  // Only in the first time 
					if (!rc) {
						initSamplerThreadStatus = INIT_FAILED;
						isSyncShutRequested = true;  // stop the loop after this pass
	
				  	    m_rLogger.log(LogServices.CONFIG,"3500033");
						quickPointShutdown(SAMPLER_INIT_FAILURE, "Init Sync process has failed to initialize the nodes that has to be sampled");     	  	
					} else {
						initSamplerThreadStatus = INIT_SYNC; 
						Util.createSentryFile();
						activateTimeout = false;
						m_rLogger.log(LogServices.CONFIG,"3500034");
					}
				}
				else { // Every sync attempt after the first one
					if (!rc) {
						activateTimeout = true;
						m_rLogger.log(LogServices.WARNING,"3500035", new Object[] { new Long(Util.getSyncTimeout()/1000) });
					}
					else {
						activateTimeout = false;
						if (m_rLogger.finerActive()) {
							m_rLogger.finer("3500036: InformPoint has successfully passed the init sync.");
						}	
					}
				} 
				
				// In case another sync was requested during this sync, we avoid waiting,
				// instead we do a sync...
				if (!isSyncRequested) {
					synchronized (this) {		
						if (activateTimeout) {
							// We retry after the sync timeout
			                m_rLogger.log(LogServices.CONFIG, "3500037", new Object[] { new Long(Util.getSyncTimeout()/1000) });
							endTimeStr = "init Sync Failed. No end time. Going to restart in " + Util.getSyncTimeout()/1000 + " seconds";
				        	IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.syncStartEndTime","_none_", "init sync start/end time", "DEFAULT_OBJECT_TYPE", 
				        	                                                                                                        "Sync start time: " + startTimeStr + ", " +
				        	                                                                                                       "End time: " + endTimeStr));
							initSamplerThreadStatus = INIT_SYNC_RETRY;
							
				            try 
				            { 
				                // The wait may end early because of initSync or shutdown. Either
				                // way the loop goes on, and a pending shutdown ends it on the next
				                // check.
				                if (!isSyncRequested && !isSyncShutRequested)
				                wait(Util.getSyncTimeout()); 
				            } 
				            catch (InterruptedException e) 
				            { 
				            	m_rLogger.log(LogServices.WARNING, "3500038", e); 
				            }
						}
						else { 
							if (m_rLogger.finerActive()) {
								m_rLogger.finer("3500039: InformPoint is going to wait until an init sync request arrives");
							}
							endTime = Util.getI3CommonTime();
		                	endTimeStr = new Date(endTime).toString();
		                    IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.syncStartEndTime","_none_", "init sync start/end time", "DEFAULT_OBJECT_TYPE", 
		                            														                                        "Sync start time: " + startTimeStr + ", " +
		                            														                                       "End time: " + endTimeStr));
							initSamplerThreadStatus = INIT_SYNC;
							
				            try 
				            { 
				            	// An untimed wait that only notify from initSync or shutdown ends.
				            	// An interrupt is logged and the loop carries on.
				            	if (!isSyncRequested && !isSyncShutRequested)
				            	wait();
				            }						
				            catch (InterruptedException e)
				            { 
				            	m_rLogger.log(LogServices.WARNING, "3500040", e); 
				            }
							startTime = Util.getI3CommonTime();
							startTimeStr = new Date(startTime).toString();
		                	endTimeStr = "End time: Not defined - sync is working";
						} 
					}
				} // End of waiting for running a new sync
				else {
					if (m_rLogger.finerActive()) 
					{
						m_rLogger.finer("3500041: Aviod waiting after init sync, since another init sync request has arrived");
					}	
				}
			
				// The status is set to RUNNING_SYNC even on the pass that is about to end because
				// of shutdown.
				initSamplerThreadStatus = RUNNING_SYNC;
				if (m_rLogger.finerActive()) 
				{
					m_rLogger.finer("3500042: Woke up from waiting for init sync requests");
				}	
			}
			
			m_rLogger.finer("3500043: The Inform/Alerts InformPoint has stopped waiting for initSync requests");
		} // runSync
		
		
		public void shutdown() 
		{
			if (m_rLogger.finerActive()) 
			{
			       m_rLogger.finer("3500044: Perform notify() to initSamplerThread (runSync() method) for shutting down");
			} // if
			
			// Holds the same monitor as runSync's wait, so the notify reaches a waiting thread. If
			// a sync is running, the loop ends once that sync has finished.
			synchronized (this) {
				isSyncShutRequested = true; 
				notify();
			}
		} // shutdown
		
		// Describes the current status of the initSamplerThread
		public String getInitSamplerThreadStatusStr() 
		{
			String initSamplerThreadStatusStr = null;
			
			switch (getInitSamplerThreadStatus())
			{
				case InitSamplerThread.BEFORE_INIT:
					initSamplerThreadStatusStr = "InitSamplerThread is before initialize";
					break;
					
				case InitSamplerThread.INITIALIZING:
					initSamplerThreadStatusStr = "InitSamplerThread initializing for the first time";
					break;
					
				case InitSamplerThread.INIT_FAILED:
					initSamplerThreadStatusStr = "InitSamplerThread has failed";
					break;
					
				case InitSamplerThread.INIT_SYNC:
					initSamplerThreadStatusStr = "InitSamplerThread is waiting for sync requests";
					break;
					
				case InitSamplerThread.RUNNING_SYNC:
					initSamplerThreadStatusStr = "InitSamplerThread is running sync process";
					break;
					
				case InitSamplerThread.INIT_SYNC_RETRY:
					initSamplerThreadStatusStr = "InitSamplerThread has failed. it is waiting a while before retry";
					break;
				
				default:
					initSamplerThreadStatusStr = "Status not Found !!!";
			} // switch	
			
			return initSamplerThreadStatusStr;
		} // getInitSamplerThreadStatusStr
	} // InitSamplerThread

	// will return ready made ivpController,
	// can be used to set it in other components.
	public static IVPController getIVPController()
	{
		return m_ivpController;
	}
	
	// the IVPController instance used by this controller - as static object
	private static IVPController m_ivpController;

	
	
	public IVPReport getIVPReport()
	{
		// invoke the getIVPReport method of it's IVPController member
		return m_ivpController.getIVPReport();
	} // getIVPReport

	
	/**
	 * This method will invoke Util class methods to collect the data of the Controller's IVPMessages,
	 * and add them to the returned list
	 * @return ArrayList<IVPMessage>
	 */
	public ArrayList<IVPMessage> generateIVPMessages()
	{
		// result to be returned
		ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();
		
		// get the main components of the IVPMessages to be created
		StringBuffer regDump = Util.getRegLogOutput();
		String installationId = Util.getPointInstallationId();
		String hostName = Util.getMyHostName();
		boolean isMainInformPoint = Util.getIsMainInformPoint();
		
		// create all IVPMessage instances
		IVPMessage versionMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.version", 
				"_none_", VERSION_DESCRIPTION, 
				"TO_STRING_OBJECT_TYPE", 
				VERSION);
		IVPMessage registryMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.registryDump", 
				"_none_", REGISTRY_DESCRIPTION, 
				"TO_STRING_OBJECT_TYPE", 
				regDump.toString());
		IVPMessage installationIdMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.installationId", 
				"_none_", INSTALLATION_ID_DESCRIPTION, 
				"TO_STRING_OBJECT_TYPE", 
				installationId);
		IVPMessage hostnameMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.hostName", 
				"_none_", HOSTNAME_DESCRIPTION, 
				"TO_STRING_OBJECT_TYPE", 
				hostName);
		IVPMessage isMainInformPointMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.isMainInformPoint", 
				"_none_", IS_MAIN_INFORM_POINT_DESCRIPTION, 
				"TO_STRING_OBJECT_TYPE", 
				((isMainInformPoint == true) ? "Yes" : "No") + "");
		
		// insert all IVPMessages into the list
		retVal.add(versionMessage);
		retVal.add(registryMessage);
		retVal.add(installationIdMessage);
		retVal.add(hostnameMessage);
		retVal.add(isMainInformPointMessage);
		retVal.add(getSamplerThreadStatus());
		return retVal;
	} // generateIVPMessages


	/**
	 * get IVPMessage of the SamplerThread status
	 * 
	 * @return the status message
	 */
	private IVPMessage getSamplerThreadStatus()
	{
		// we return IVPErrorMessage in case that we failed the init sync, else return IVPInfoMessage 
		IVPMessage initSamplerThreadMessage;
		// Only the INIT_SYNC_RETRY state produces an error message. Its retry value comes from
		// Util.waitForFocalSleep converted to seconds, not from the sync timeout that runSync
		// waits on.
		if (m_initSamplerThread.getStatus() == InitSamplerThread.INIT_SYNC_RETRY) {
			initSamplerThreadMessage = new IVPErrorMessage("com.sydalia.pulse.pulsepoint.pointController.InitSamplerThreadStatus", 
					"_none_", "Thread InitSamplerThreadStatus sync status", "2420", "The Inform/Alerts InformPoint has been unable to get the most updated installation status.~" +
					"The InformPoint will automatically retry this action in %P1% seconds.~" +
					"Make sure i3 FocalPoint and Inform/Alerts FocalPoint are running without errors.", new Object[]{new Long(Util.waitForFocalSleep/1000L)});
		}
		else {
			initSamplerThreadMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.pointController.InitSamplerThreadStatus", 
					"_none_", "Thread InitSamplerThreadStatus sync status", 
					"TO_STRING_OBJECT_TYPE", m_initSamplerThread.getInitSamplerThreadStatusStr() + "");
		}
		
		return initSamplerThreadMessage;
	} // getSamplerThreadStatus
} // PointControllerManager
