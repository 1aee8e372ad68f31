package com.sydalia.api.dataloader;

import com.sydalia.api.dataloader.infra.transaction.TransactionManager;
import com.sydalia.api.dataloader.inputmanagement.InputManager;
import com.sydalia.api.dataloader.steps.StepManager;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.ThreadContext;
import com.sydalia.shared.util.controller.Controller;

/**
 * Main loop service that drives an input manager, sending its topics through a topic manager until
 * shutdown. It must be set up with init(Conf) before run.
 */
public class DataLoader implements ServiceTask {

	protected static final String KEY_TOPIC_MANAGER = "topic-manager";
	protected static final String KEY_STEP_MANAGER = "main-step-manager";
	protected static final String KEY_INPUT_MANAGER = "input-manager";
	protected static final String KEY_TRANS_MANAGER = "transaction-manager";
	protected static final String KEY_CYCLE_PERIOD = "main-cycle-period";
	protected static final String KEY_MAINTENANCE_PERIOD = "maintenance-cycle-period";
	protected static final String KEY_MAINTENANCE_RECORD_PERIOD = "maintenance-record-period";

	/**
	 * 5 * 60 * 60 * 1000 = 18,000,000 ms, which is 5 hours.
	 */
	protected static final long MAINTENANCE_RECORD_DEFAULT_PERIOD = 5 * 60 * 60 * 1000; // 5 hours

	protected static final String CONTROLLER_RULE_SET_NAME = "controller-rule-set-name";
	protected static final String KEY_ENABLE_LOOP_DEBUG_AT_CYCLE_END = "enable-loop-debug-on-cycle-end";
	/**
	 * Shared by every DataLoader in the JVM; the first init creates it, and each later init
	 * overwrites its context with its own rule set name.
	 */
	protected static ThreadContext threadContext = null;

	protected volatile boolean running = true;

	protected long cyclePeriod;
	protected long maintenancePeriod;
	/**
	 * Starting at 0 makes the first sendMaintenance fire at once.
	 */
	protected long lastMaintenance = 0;
	protected long maintenanceRecordPeriod;
	protected long lastMaintenanceRecordTs = 0;

	protected InputManager inputMgr = null;
	protected TopicMgr topicMgr = null;
	protected InstanceConf instanceConf;
	private boolean enableDebugTopicOnCycleEnd;

	/**
	 * Note the DataLoader should be initialized by calling {@link #init(Conf)}
	 * to initialize it from a Conf object.
	 */
	public DataLoader() {
	}

	/**
	 * Initializes the DataLoader from the configuration file with the given name.
	 * Note one can use the default DataLoader constructor and call the {@link #init(Conf)} method instead
	 */
	public DataLoader(String confFileName) throws Exception {
	    Conf conf = getConfiguration(confFileName);
	    init(conf);
	}

	/** initialize the instance variables from a Conf object */
	public void init(Conf conf) throws Exception {
		// Default periods are 60,000 ms for a cycle and 86,400,000 ms (24 hours) for maintenance.
		this.cyclePeriod = conf.getLong(KEY_CYCLE_PERIOD, 60 * 1000);
		this.maintenancePeriod = conf.getLong(KEY_MAINTENANCE_PERIOD, 24 * 60 * 60 * 1000);
		this.enableDebugTopicOnCycleEnd = conf.getBoolean(KEY_ENABLE_LOOP_DEBUG_AT_CYCLE_END, true);
		this.maintenanceRecordPeriod = conf.getLong(KEY_MAINTENANCE_RECORD_PERIOD, MAINTENANCE_RECORD_DEFAULT_PERIOD);

        Conf instanceConfConf = conf.getConf("instance-conf");
        instanceConf = (InstanceConf) InstanceFactory.newInstance(instanceConfConf);
        // The topic manager must exist before setInputManager, which subscribes the input manager
        // to it.
        topicMgr = getTopicMgr(conf);

        TransactionManager.init(conf.getConf(KEY_TRANS_MANAGER));
        setInputManager(conf);

        // innerInit must run before setContext, or threadContext may still be null.
        innerInit();
        String controllerRuleSetName = conf.getString(CONTROLLER_RULE_SET_NAME, null);
        threadContext.setContext(controllerRuleSetName);
    }

    /**
     * Synchronized so concurrent inits create a single ThreadContext.
     */
    protected static synchronized void innerInit() {
		if(threadContext == null)
		{
			threadContext = new ThreadContext();
		}

	}
	protected void setInputManager(Conf conf){
		// create input manager instance and subscribe it to topic manager
		inputMgr = createInputManager(conf);
		inputMgr.subscribe(topicMgr);
	}

	protected Conf getConfiguration(String file) {
		return ConfFactory.createXMLConf(file);
	}

	protected TopicMgr getTopicMgr(Conf conf) {
		Conf topicMgrConf = conf.getConf(KEY_TOPIC_MANAGER);
	    return (TopicMgr)InstanceFactory.newInstance(topicMgrConf);
	}

	protected InputManager createInputManager(Conf conf) {
		Conf inputManagerConf = conf.getConf(KEY_INPUT_MANAGER);
    	return (InputManager)InstanceFactory.newInstance(inputManagerConf);
	}

	protected StepManager getStepMgr(Conf conf) {
		Conf stepManagerConf = conf.getConf(KEY_STEP_MANAGER);
	    return (StepManager)InstanceFactory.newInstance(stepManagerConf);
	}

	/** sends reload topic to all open steps */
	public void sendReload() {
		try
		{
			topicMgr.activate("ReloadTopicInterface", null);
		}
		catch(TopicException inner)
		{
			// Failures are logged and not thrown, so callers such as the exception handler in
			// runCycle keep going.
			Logger.severe("9010030", null, new Object[]{inner});
		}
	}

    /** sends a timestamp topic to all steps */
    public void sendTimestamp() throws TopicException {
    	topicMgr.activateTimestampTopic();
    }

    /** sends a timestamp topic to all steps, do not throw an exception */
    protected void sendTimestampWithNoException() {
    	try {
			topicMgr.activateTimestampTopic();

        } catch (TopicException tex) {
        }
    }

    /** sends a maintenance topic to all open steps, every maintenancePeriod */
    protected void sendMaintenance() {
    	long curTime = System.currentTimeMillis();
    	// Fires only once more than maintenancePeriod has passed since the last success. On
    	// failure the time is not updated, so it is retried on the next call.
    	if (lastMaintenance + maintenancePeriod < curTime) {
            try {
            	topicMgr.activate("MaintenanceTopicInterface", null);
            	lastMaintenance = curTime;
            } catch (TopicException tex) {

            }
        }
    }

    protected void sendMaintenanceRecord()
    {
    	long curTime = System.currentTimeMillis();
    	// Same timing rule as sendMaintenance, but uses maintenanceRecordPeriod.
    	if(lastMaintenanceRecordTs + maintenanceRecordPeriod < curTime)
    	{
    		try {
    			topicMgr.activate("MaintenanceRecordTopicInterface", null);
    			lastMaintenanceRecordTs = curTime;
    		} catch(TopicException tex) {

    		}
    	}
    }

    /** sends loop-debug topic to all open steps */
    public void sendLoopDebug() throws TopicException {
        topicMgr.activate("LoopDebugTopicInterface", null);
    }

    public void sendTwoPhaseCommit() throws TopicException
    {
    	topicMgr.activate("TwoPhaseCommitTopicInterface", null);
    }

	public void sendInstanceConfTopic() throws TopicException {
		topicMgr.activate("InstanceConfTopicInterface", null);
	}

    // actual run implementation

    /** runs the a main loop, executes it until shutdown is called */
    public void run() {
    	// Times are in whole seconds, so the logged total is truncated.
    	long startTime = System.currentTimeMillis()/1000;

        prepareRunning();

        // loop until shutdown is called
        while (running) {
        	runCycle();
        }

        finalizeRunning();

        long endTime = System.currentTimeMillis()/1000;
        long totalTime = endTime - startTime;
    	Logger.trace(Logger.FINE ,"DataLoader::run total time: " + (totalTime));
    	Logger.trace(Logger.FINER, "DataLoader::run - end");
    }

    protected void prepareRunning() {
    	// sending initial reload topic
    	Logger.trace(Logger.FINER, "DataLoader::run - begin ");
        sendReload();

    	// always execute maintenance
    	sendMaintenance();
    }

    /** executes a single cycle of the DataLoader loop
     * this method can be used for implementing different main loops
     */
    protected void runCycle() {
    	runCycle(true);
    }

    /**
     * A slightly altered version of the runCycle() method.
     * This method ignores the timers used to control the pace of fetching data,
     * and ignores the preparations for the main loop life cycle.
     * @see #sendInstanceConfTopic()
     * @see InputManager#run()
     * @see InputManager#hasMore()
     *
     */
    public void runOnce() throws Exception {
    	try {
    		// Changed instance configuration is sent before any input is processed.
    		if (instanceConf.isChangedConf()) {
    			sendInstanceConfTopic();
    		}
            runInputManager(true);
        } catch (Exception ex) {
            Logger.severe("9010031", null, new Object[]{ex});
            sendReload();
        }
    	// The commit is sent even when the input run failed; a commit failure is thrown to the
    	// caller.
    	sendTwoPhaseCommit();
    }

    /**
     * When multiRun is false, the input manager runs exactly once per cycle; MultiDataLoader
     * relies on this to interleave loaders.
     */
    protected void runCycle(boolean multiRun) {
    	// perform one cycle
        try {
        	if (instanceConf.isChangedConf()) {
             	sendInstanceConfTopic();
            }
        	runInputManager(multiRun);
        } catch (Exception ex) {
        	Logger.severe("9010031", ex);
        	sendReload();
        }

        try
        {
            if (enableDebugTopicOnCycleEnd) sendLoopDebug();
        }
        catch(TopicException tex)
        {
            Logger.trace(Logger.WARNING, tex);
        }

        try
        {
            // Periodic topics and the sleep are skipped once shutdown has cleared running. A
            // timestamp is still sent afterwards in every case.
            if(running && this.shouldSleep())
            {
            	sendTimestampWithNoException();
            	sendMaintenance();
            	sendMaintenanceRecord();
                // An interrupt ends the sleep early and skips the final timestamp; the loop goes
                // on while running is true.
                Thread.sleep(cyclePeriod);
            }
            sendTimestampWithNoException();
        }
        catch(InterruptedException ex)
        { /* empty */ }
    }

    protected void finalizeRunning() {
    	try
        {
            sendTwoPhaseCommit();
            sendMaintenance();
        }
        catch(TopicException tex)
        {
            Logger.severe("9010032", null, new Object[]{tex});
        }
        Logger.trace(Logger.FINER, "DataLoader::run - end");
    }

    protected void runInputManager(boolean multiRun) throws Exception {
    	Controller controller = Controller.getInstance();
		String controllerRuleSetName = (String) threadContext.getContext();

		// The controller is checked again before each extra pass, so a refusal stops draining the
		// input.
		if (controller.canRun(controllerRuleSetName)) {
			do {
				inputMgr.run();
			}
			while(multiRun && inputMgr.hasMore() && running && controller.canRun(controllerRuleSetName));
		}
    }

    public synchronized static String getControllerRuleSetName() {
    	if (threadContext == null) {
    		throw new ApiRTException("Data Loader was not initialized, use the init(Conf) mehtods to initialize Data Loader");
    	}

    	return (String) threadContext.getContext();
    }

    // shutdown the loop
    public void shutdown() throws Exception {
        // Clearing the flag first lets the loop exit after its current cycle. The loop-debug topic
        // that follows may wake waiting steps, and any error from it is ignored.
        running = false;

        try
        {
            sendLoopDebug();
        }
        catch (Throwable tex) { /* empty */ }

        shutdownInputManager();
    }

    protected void shutdownInputManager() throws Exception {
    	inputMgr.doShutdown();
    }

    protected boolean shouldSleep() {
        return true;
    }
}
