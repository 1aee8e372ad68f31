/*
 * Runs the alerts focal point process and holds the status state that its other parts read and
 * update. main either handles a single stop argument or sets up config and logging, then starts a
 * thread whose run() calls init(). init() makes sure no other focal point answers on this
 * product's port, then creates the status objects, the data, logic and inform controllers, the
 * listener, the sentry registration and the startup syncs, in that order. Static setters such as
 * setDbStatus and setInsertionStatus record a status with a timestamp and start a background fatal
 * check on the first error. generateIVPMessages reads the same state back as a list of info and
 * error messages, and serverClassFunction hands incoming requests to XmlManager.
 */
package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsefocal.action.mom.MomIntegrationManager;
import com.sydalia.pulse.pulsefocal.action.mom.MomStatus;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.logic.InstanceAppCache;
import com.sydalia.pulse.pulsefocal.logic.LogicController;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.pulse.pulsefocal.xml.XmlManager;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.shared.util.sentry.SentryIndication;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 *  Implement Controller and manage all the Focal system components.
 */
public class FocalController  implements Controller,Runnable, ServerClassInterface,IVPSupportable {
  
  /**
   * Holds the Pulse FOCAL Version Description.<br>
   */
  public static final String VERSION_DESCRIPTION = "Inform Alerts FocalPoint V8.5 Pilot (16/06/08)";
  
  /**
   * the reansmit (IS) logger for this class/component
   */
  public static LogServices rLogger = null;
  
  /**
   * holds a preciseServer object
   */
  protected static PreciseServer server = null;
  
  /**
   * Holds a singleton reference for this class (controller)
   */
  protected static FocalController focalController = null;
    
    /**
     * Holds a DataController object
     */
    public static DataController dataController = null;
    
    /**
     * the Logic Controller of the pulse Focal
     */
    public static LogicController logicController = null;
    /**
     * the Inform Controller of the pulse Focal
     */
    public static InformController informController = null;
    
    /**
     *  queue status
     */
    private static QueueStatus  reportsHandlerQueueStatus = null;
    
    /**
     *  action queue status
     */
    private static QueueStatus  actionManagerQueueStatus = null;
    /**
     * SNMP handler status
     */
    private static String snmpStatus = "UP";
    /**
     * Mail handler status
     */
    private static String mailStatus = "UP";
    
    /**
     * Created when the class loads, unlike the other status objects, so the cleaner status methods
     * below work even before initAvailabilityStatus has run.
     */
    private static CleanerStatus cleanerThreadStatus = new CleanerStatus();
    /**
     * insertion status ("SUCCESS" or FAIL")
     */
    private static Status insertionStatus = null;
    /**
     * db availability status ("UP" or "DOWN")
     */
    private static Status databaseAvailability = null;
    /**
     * snmp number of connection retries
     */
    private static int snmpNumberOfRetries = 0;
    /**
     *mail number of connection retries
     */
    private static int mailNumberOfRetries = 0;
    
    /**
     * holds the ui message constats for this application.(this is a singletone)
     */
    private static final UiMessageConstants uim = new UiMessageConstants() ;
 
    
    /**
     * Request types that getHandlePointStatus checks to decide whether a point request can be
     * handled with the current database and queue state.
     */
    public static final String REQUEST_TYPE_SAMPLE="SAMPLE";
    public static final String REQUEST_TYPE_INIT="INIT";
    public static final String REQUEST_TYPE_SHUTDOWN="SHUTDOWN";
    public static final String REQUEST_TYPE_KEEPALIVE="KEEPALIVE";
    
    //IVP init parameters
    /**
      * the file the IVP report is saved to
      */
    public static final String IVPReportFileName = "products/pulse/pulsefocal/log/pspf_IVPReport";
    /**
     * the number of versions of this report file that are kept
     */
    public static final int IVP_REPORT_NUM_OF_VERSIONS = 5;
    
    /**
     * Script file read by initListener through IVPController.loadIVPScriptsXmlFile, after this
     * controller is registered as an IVP manager.
     */
    private static final String PSPF_IVP_SCRIPTS_FILE_NAME = "products/pulse/bin/pspf_ivp_scripts.xml";

    /**
     * holds the installation code reserved for the point reserved for Sts related that is dealing with the instance not with points.
     */
    public static final String STS_RESERVED_POINT_INSTALLATION_ID = "101010";
    
    /**
     * Shared by all callers of acquireHDLock and releaseHDLock; setEnableHDLock switches it
     * through setEnabled, and its state is added to the IVP report by IVPGetHDSemaphoreStatus.
     */
    public static SemaphoreWrapper HDSemaphore=new SemaphoreWrapper("Heat Diagaram Semaphore");
    /**
     * Initializes the FOCAL_POINT.<br>
     *
     * @throws PssException
     *          Holds the exception object
     */
    @Override
    public void init() throws PssException {
      // Any exception from the steps below, including the second focal-up check, is logged and
      // rethrown as PssException 67667, which makes run() exit the VM.
      try {
            // Must be set before initListener, which registers the static focalController with the
            // IVP controller; registering before this line would register a null or stale
            // instance.
            focalController = this;
            // Records whether the first focal-up check threw, so the check is repeated once
            // Util.pulseInit has run.
            boolean succeedFocalUpCheck = true ;
            
	        //create the pulse Focal loggers
	        rLogger = LogWizard.getLogger("com.sydalia.alerts.focalpoint",
	                                           "PF",
	                                           "FP",
	                                           true
	                                          );

            // An exception that escapes checkFocalUp (not a connect or communication failure,
            // which it handles itself) is only logged here; startup goes on to the second attempt
            // below.
            try{
                checkFocalUp();// exits the VM if a focal is already up
            }catch(Exception e){
                // The caught exception is logged at INFO, not rethrown, so only the second attempt
                // can stop startup.
                rLogger.log(LogServices.INFO,"3555000",e);
                // Only this flag carries the first failure forward to the repeat check after
                // pulseInit.
                succeedFocalUpCheck = false ;
            }
            
            // Runs between the two focal-up checks, so the repeat check runs after this setup.
            Util.pulseInit();
            
            // The repeat call is not wrapped, so if it throws again the exception reaches the
            // outer catch and init fails with PssException 67667.
            if(!succeedFocalUpCheck)
                checkFocalUp(); // repeat the check; a failure this time aborts the initialization

            //create the initial data for the availability status
            initAvailabilityStatus();
            
            // The status objects are created on the line above, before any controller, so status
            // setters called while the controllers initialize do not meet null fields.
            dataController = new DataController();
            // The data controller is initialized before the instance app cache refresh and the
            // logic controller that follow.
            dataController.init();
            
            // An initial updating of the instance app cache
            InstanceAppCache.getInstance().updateInstanceAppCache();
            
           // Created and initialized only after the data controller and the instance app cache
           // refresh.
           logicController = new LogicController();
            // Must finish before the inform controller starts, which the existing comment requires
            // to be initialized last of the three.
            logicController.init();
            
            // kewp the inform controller as last one to be initialized
            informController = new InformController();
            // Shutdown later reaches InformController.pointsManager only when this field is
            // non-null.
            informController.init();
            
           // The listener starts only after all three controllers are initialized, so requests
           // passed to serverClassFunction reach a fully set-up process.
           initListener();
            
           // register the alerts with the sentry
           SentryIndication ind = new SentryIndication("pulse","PF", "FP");
           // Stuck recovery is configured on the indication before create() registers it.
           ind.useStuckRecovery("pspf_focal");
           // Registration happens after the listener is up; a failure here is caught by the outer
           // catch and fails init.
           ind.create();
            
            

            /*
             * run the point init and point downtime sync at startup time; a failure is only logged
             */
            SYNCManager sync = new SYNCManager();
            // Only PssException is caught here, so a sync failure leaves startup running; any
            // other exception reaches the outer catch and fails init.
            try{
                // The point init sync (request 4000) is sent first; if it throws PssException, the
                // downtime sync on the next line is not sent.
                sync.activate("<root name=\"FOCAL\"><request id=\"4000\" desc=\"perform point init sync\"/></root>");
                // The point downtime sync (request 4004) runs only after the init sync returns
                // without a PssException.
                sync.activate("<root name=\"FOCAL\"><request id=\"4004\" desc=\"perform point downtime sync\"/></root>");
            }catch(PssException e){
                // The failure is written only when finer logging is active, so at default levels a
                // failed sync leaves no log entry.
                if (rLogger.finerActive()) rLogger.finer("Unable to complete Inform/Alerts sync process.");
            }
            // Reached only when every earlier step succeeded or the sync failure was swallowed
            // above.
            Util.initGuiUrlPrefix(); // last init for util...
         } catch(Exception ex) {
            // Logs the cause at INFO before wrapping it, so the original exception also appears in
            // this component's log.
            rLogger.log(LogServices.INFO,"3555001",ex);
            // Every failure inside init leaves with this one error code, 67667, and keeps the
            // original exception as its cause.
            throw new PssException(67667,"FocalController:init Error - initializing Alerts FocalPoint",ex);
        }        
    }
    
    /**
     * shutdown all the focal components.<br>
     */
    public static void shutdown(){
            // All steps share one try, so an exception in any step is logged at WARNING and skips
            // the remaining steps; the null checks let shutdown run after a partial or failed
            // init.
            try{
                // Assumes rLogger was already created by init, as every later log call here does.
                rLogger.log(LogServices.INFO,"3555002");
                System.out.println("Focal Point is Shutting down.");
                // Listeners are stopped first so no new requests arrive while the status values
                // and controllers are being torn down.
                if(server != null)
                    server.stopListeners();
                
                // Each status is forced to its failure value with timestamp 0, so
                // getFocalKeepAlive and the getHandle... checks return false for any caller that
                // asks after shutdown.
                if(actionManagerQueueStatus != null)
                    actionManagerQueueStatus.updateStatus("QUEUE_FULL", 0);
                // The reports queue is marked full, so getHandlePointStatus refuses SAMPLE
                // requests after shutdown.
                if(reportsHandlerQueueStatus != null)
                    reportsHandlerQueueStatus.updateStatus("QUEUE_FULL", 0);
                // Marking the database DOWN makes getHandleGUIStatus and getHandleSiteMapStatus
                // return false after shutdown.
                if(databaseAvailability != null)
                    databaseAvailability.updateStatus("DOWN", 0);  
                // Insertion is forced to FAIL, which also makes getHandleSiteMapStatus and
                // getFocalKeepAlive return false.
                if(insertionStatus != null)
                    insertionStatus.updateStatus("FAIL", 0);
                
                // Shutdown the LogiController
                if(logicController != null)
                    LogicController.getReportsHandler().shutdown();
                // The instance field only guards the call; the handlers are reached through static
                // LogicController accessors, with the reports handler shut down before the action
                // manager.
                if(logicController != null)
                    LogicController.getActionManager().shutdown();

                // The data controller is shut down after both logic handlers.
                if(dataController != null){
                    // Runs only after the reports handler and action manager shutdown calls above
                    // have returned without an exception.
                    dataController.shutdown();
                } 
                // The points manager is reached through a static field of InformController,
                // guarded by this instance field.
                if(informController!=null){
                      // The points manager is the last component stopped before the final log
                      // line.
                      InformController.pointsManager.shutDown();
                }
                // Reached only when every step above completed without an exception.
                rLogger.log(LogServices.CONFIG,"3555037");
            } catch(Exception e) {
                // Any failure ends shutdown at the failing step and is logged at WARNING; nothing
                // is rethrown to the caller.
                rLogger.log(LogServices.WARNING,"3555003",e);
            }
    }
    /**
     * initialise all the status variables.<br>
     *
     * @exception PssException
     *              - a versatile exception
     */
    protected void initAvailabilityStatus() throws PssException{
        
        // The two strings are the values that the getters, getHandle... checks and IVP report
        // compare against ("UP"/"DOWN", "SUCCESS"/"FAIL"); the third argument comes from Util
        // settings.
        databaseAvailability = new Status("UP","DOWN",Util.fatalDBAvailability); 
        // Until this line runs, insertionStatus is null and getInsertionStatus and
        // setInsertionStatus would throw NullPointerException.
        insertionStatus = new Status("SUCCESS","FAIL",Util.fatalInsertionStatus);
        // Queue statuses get only their Util setting; their values "QUEUE_AVAILABLE"/"QUEUE_FULL"
        // come from the setters.
        reportsHandlerQueueStatus = new QueueStatus(Util.fatalReportsQueueDowntime);  
        // The action queue gets its own Util setting, separate from the reports queue above.
        actionManagerQueueStatus  = new QueueStatus(Util.fatalActionsQueueDowntime);
        
    } 
    /**
     * Initializes the listeners for receiving of messages.<br>
     *
     * @throws PssException
     *          Holds the exception object
     */
    protected void initListener() throws PssException{
        // Any failure here is logged and rethrown as PssException 67666, which init in turn wraps
        // as 67667.
        try{
            // The server is stored statically so shutdown can stop its listeners later.
            server = new PreciseServer("PF");
            // Listeners start before the IVP setup, so a request can arrive before IVP scripts are
            // loaded.
            server.startListeners();
        
            // Start the Logger
            Logger.init();
            
            // Initialize the IVP Controller
            // initialization order
            // 1. init IVP
            // 2. register the FC as a ivpManager
            // 3.load XML
            
            IVPController.getInstance().addManager(focalController);
            // Loading scripts comes after addManager, as the order listed above requires.
            IVPController.loadIVPScriptsXmlFile(PSPF_IVP_SCRIPTS_FILE_NAME);
            // IVP service is enabled only after its scripts are loaded.
            IVPController.ivpServSetEnabled(true);
            // Reports are saved to IVPReportFileName, keeping IVP_REPORT_NUM_OF_VERSIONS (5)
            // versions.
            IVPController.activateSaveOnIVPRequest(IVPReportFileName, IVP_REPORT_NUM_OF_VERSIONS);
            
            // start the scheduler
            SchedulerManager.startScheduler("PF");
            
        } catch(Exception ex) {
            // Unlike init, the cause is not passed to the log call here; it travels only inside
            // the PssException below.
            rLogger.log(LogServices.INFO,"3555004");
            // Wrapped with code 67666; init then rewraps it as 67667, keeping this exception as
            // the cause.
            throw new PssException(67666,"FocalController:initListener",ex);
        }
    }   
    
    /**
     * Dereferences the status object, which is null until initAvailabilityStatus runs during init.
     */
    public static String getReportsHandlerQueueStatus(){
        return reportsHandlerQueueStatus.getStatus();
    }

    /**
     * Records the new value with the current time; the timestamp is what QueueStatus uses for its
     * first-error and fatal tracking.
     */
    public static void setReportsHandlerQueueStatus(final String reportsHandlerQueueStatusParam){

        // The update comes before the first-error test on the next line, so isFirstError reflects
        // this call.
        reportsHandlerQueueStatus.updateStatus(reportsHandlerQueueStatusParam, System.currentTimeMillis());
            
         // if first error , launch a timer thread that will check within threshold time frame
         // if still queue-full --> fatal...
        if ((reportsHandlerQueueStatusParam == "QUEUE_FULL") && reportsHandlerQueueStatus.isFirstError())  {
            // A failure to start the fatal check is only logged, so callers of this setter never
            // see an exception from it.
            try{
                // Logged before the fatal check starts, so the log shows the reports queue first
                // became full.
                rLogger.log(LogServices.INFO,"3555005");
                // Shares the same fatal check as the action manager queue setter.
                LogicController.startCheckFatal();
            }catch(Exception ex){
                // The failure is swallowed after logging, so the status update above stays in
                // effect.
                rLogger.log(LogServices.INFO,"3555006",ex);
            }
        }
    }
    
    /**
     * Reports whether the action queue's first-fatal flag is set; callers can reset it with
     * setFirstFatalActionManagerQueue.
     */
    public static boolean  isFirstFatalActionManagerQueue(){
        return actionManagerQueueStatus.isFirstFatal();
    }
    
    /**
     * Read together with setFirstFatalReportsHandlerQueue, which lets a caller clear or set the
     * flag after acting on it.
     */
    public static boolean isFirstFatalReportsHandlerQueue(){
        return reportsHandlerQueueStatus.isFirstFatal();
    }
   
    /**
     * Writes the reports queue first-fatal flag straight to its QueueStatus object.
     */
    public static void setFirstFatalReportsHandlerQueue(boolean firstFatal) {
        // Delegates directly; the status object must already exist, that is init must have run.
        reportsHandlerQueueStatus.setFirstFatal(firstFatal);;
    }
    
    /**
     * Writes the action queue first-fatal flag straight to its QueueStatus object.
     */
    public static void setFirstFatalActionManagerQueue(boolean firstFatal) {
        // Delegates straight to the QueueStatus object, which exists only after init.
        actionManagerQueueStatus.setFirstFatal(firstFatal);;
    }
    
    
    /**
     * Returns the action queue's current value, "QUEUE_AVAILABLE" or "QUEUE_FULL", as set through
     * its setter.
     */
    public static String getActionManagerQueueStatus(){
        return actionManagerQueueStatus.getStatus();
    }
    
    /**
     * Same flow as setReportsHandlerQueueStatus: record with the current time, then start
     * LogicController.startCheckFatal on the first QUEUE_FULL.
     */
    public static void setActionManagerQueueStatus(String actionManagerQueueStatusParam){
        // The status object must exist, so this setter also needs init to have run.
        actionManagerQueueStatus.updateStatus(actionManagerQueueStatusParam, System.currentTimeMillis()); ;
        
         // if first error , launch a timer thread that will check within threshold time frame
         // if still queue-full --> fatal...
        if ((actionManagerQueueStatusParam == "QUEUE_FULL") && actionManagerQueueStatus.isFirstError())  {
            // Errors from starting the fatal check are logged and dropped.
            try{
                // Logged before the fatal check starts, so the log shows the action queue first
                // became full.
                rLogger.log(LogServices.INFO,"3555007");
                // The same fatal check as the reports queue path; which queue triggered it is
                // shown only by the log entry above.
                LogicController.startCheckFatal();
            }catch(Exception ex){
                // Only logged, so the caller's status update is never undone.
                rLogger.log(LogServices.INFO,"3555008",ex);
            }
        }
    }
    
    /**
     * The mail and SNMP fields are plain strings guarded by the class lock through these
     * synchronized accessors; they start as "UP".
     */
    public synchronized static String getSnmpStatus(){
        return snmpStatus;
    }
    
    /**
     * generateIVPMessages reports an error only when the value stored here equals "DOWN"; any
     * other value gives an info message.
     */
    public synchronized static void setSnmpStatus(String snmpStatusParam){
        snmpStatus = snmpStatusParam;
    }
    
    /**
     * Returns the last stored mail value, "UP" until a caller changes it.
     */
    public synchronized static String getMailStatus(){
        return mailStatus;
    }
    
    /**
     * generateIVPMessages turns a value of "DOWN" into IVP error 2210; any other value becomes an
     * info message.
     */
    public synchronized static void setMailStatus(String mailStatusParam){
        mailStatus = mailStatusParam;
    }
    
    /**
     * Reads the insertion status object, which is null until init has run.
     */
    public static String getInsertionStatus(){
        return  insertionStatus.getStatus();
    }
    
    /**
     * A first FAIL starts DataController.startDBCheck, the same check started by a first DOWN in
     * setDbStatus.
     */
    public static void setInsertionStatus(String insertionStatusParam){
        // Recorded with the current time before the first-error check.
        insertionStatus.updateStatus(insertionStatusParam, System.currentTimeMillis());    
        
        if ((insertionStatusParam == "FAIL") && (insertionStatus.isFirstError())) {
            try{
                // Logged just before the database check starts.
                rLogger.log(LogServices.INFO,"3555009");
                // Also reached from setDbStatus on a first DOWN.
                DataController.startDBCheck();
            }catch(Exception ex){
                // Logged at CONFIG, unlike the other setters, which log this failure at INFO.
                rLogger.log(LogServices.CONFIG,"3555010",ex);
            }
        }
    }
    
    /**
     * Reports the insertion status's first-fatal flag from its Status object.
     */
    public static boolean isFirstInsertionStatusFatal() {
        return insertionStatus.isFirstFatal();
    }
    
    /**
     * Reports the database availability first-fatal flag from its Status object.
     */
    public static boolean isFirstDBAvailabilityFatal() {
        return databaseAvailability.isFirstFatal();
    }

    /**
     * Returns the value compared against "UP" by getHandleSiteMapStatus, getHandlePointStatus,
     * getFocalKeepAlive and IVPcheckDBIndexStatus.
     */
    public static String getDbStatus() {
        return databaseAvailability.getStatus();
    }
    
    /**
     * Same pattern as setInsertionStatus: record with the current time and start the DB check on
     * the first DOWN.
     */
    public static void setDbStatus(final String dbStatusParam) {
        // Recorded with the current time before the first-error check, so isFirstError reflects
        // this call.
        databaseAvailability.updateStatus(dbStatusParam, System.currentTimeMillis());

        // Only the value "DOWN" can start the database check; "UP" or any other value is just
        // recorded.
        if ((dbStatusParam == "DOWN") && databaseAvailability.isFirstError()) {
            try{
                // if first error , start a timer
               rLogger.log(LogServices.INFO,"3555011");
               // Any failure here is logged at INFO and swallowed, so the caller continues with
               // the status already updated.
               DataController.startDBCheck();
            }catch(Exception ex){
                // The status update above stays in effect even when starting the check fails.
                rLogger.log(LogServices.INFO,"3555012",ex);
            }
        }
    }   
    
    /**
     * Retry counters are plain ints guarded by the class lock; this file only stores and returns
     * them.
     */
    public synchronized static int getMailNumberOfRetries(){
        return mailNumberOfRetries;
    }
    
    /**
     * Stores the given count as is; this file puts no range check on it.
     */
    public synchronized static void setMailNumberOfRetries(int mailNumberOfRetriesParam){
        mailNumberOfRetries = mailNumberOfRetriesParam;
    }

    /**
     * Returns the stored SNMP retry count, 0 until set.
     */
    public synchronized static int getSnmpNumberOfRetries(){
        return snmpNumberOfRetries;
    }
    
    /**
     * Stores the given count as is, guarded by the class lock.
     */
    public synchronized static void setSnmpNumberOfRetries(int snmpNumberOfRetriesParam){
        snmpNumberOfRetries = snmpNumberOfRetriesParam;
    } 
    
    /**
     * Site map requests are handled only when the DB is "UP" and insertion is "SUCCESS"; for
     * example DB "UP" with insertion "FAIL" gives false.
     */
    public synchronized static boolean getHandleSiteMapStatus() {
        // Starts false, so any status pair other than "UP" and "SUCCESS" refuses the site map.
        boolean handleMap = false;
        String dbStatus = getDbStatus();
        String insertStatus = getInsertionStatus();
        
        // Both conditions must hold; for example DB "DOWN" with insertion "SUCCESS" also gives
        // false.
        if ((dbStatus == "UP") &&  (insertStatus == "SUCCESS") )
            handleMap = true;
        
        // The result comes only from the two stored statuses; nothing is changed.
        return handleMap;
    }
    
    /**
     * SHUTDOWN and KEEPALIVE are always accepted, SAMPLE needs the reports queue to be
     * "QUEUE_AVAILABLE", and any other type, INIT included, needs the DB to be "UP".
     */
    public synchronized static boolean getHandlePointStatus(String requestType) {
        // Starts false; each branch below sets it to true only when its condition holds.
        boolean handlePoints = false;
        // For example a SAMPLE request while the reports queue is "QUEUE_FULL" returns false even
        // if the DB is up.
        if (requestType != REQUEST_TYPE_SHUTDOWN &&  requestType != REQUEST_TYPE_KEEPALIVE  ){
            if (requestType==REQUEST_TYPE_SAMPLE){
                String reportsQueueStatus = getReportsHandlerQueueStatus();
                if (reportsQueueStatus == "QUEUE_AVAILABLE"){
                    handlePoints = true;
                }
            }else{
                // Non-sample requests, INIT included, depend only on database availability.
                String dbStatus = getDbStatus();
                
                if (dbStatus == "UP") {
                    handlePoints = true;
                }
            }
        }else{
            // Shutdown and keep-alive requests are accepted whatever the current statuses are.
            handlePoints = true;
        }
        return handlePoints;
    }
    
    /**
     * GUI requests depend only on the DB status, not on insertion or queues.
     */
    public synchronized static boolean getHandleGUIStatus() {
        boolean handleGUI = false;
        // Reads the Status object directly rather than through getDbStatus, with the same result.
        String dbStatus = databaseAvailability.getStatus();
        
        if (dbStatus == "UP"){
            handleGUI = true;
        }
        
        // true only when the stored DB value is "UP".
        return handleGUI;
    }
    
    
    /**
     * The pulse FocalPoint's main function.<br>
     *
     * @param args
     *          Holds the user's input arguments
     */
    public static void main(String args[]) {
        // Any exception during startup is printed and main returns; the VM exits only through the
        // paths in activateLogger, run or checkFocalUp.
        try{
            // With exactly one argument main never starts the process: "stop" (any case) calls
            // shutdown, and any other single argument just returns.
            if(args.length == 1) {
                if(args[0].equalsIgnoreCase("stop")) {
                    // Any exception from shutdown is ignored here.
                    try{shutdown();}catch(Exception e){}
                }
                return;
            }

            // Set before the loggers and config below are initialized.
            System.setProperty("PRECISE_JVM","PFFP");

                // The platform separator builds the config root, e.g.
                // "./products/pulse/pulsefocal/" on a system that uses "/".
                String separator = System.getProperty("file.separator");
                // Process output is directed to logs/alerts.focalpoint.out before the config and
                // loggers are set up.
                ProductJavaLog.setOutLogPath("logs/alerts.focalpoint.out");
                // The config root must exist before the focal controller is created below.
                FocalPointConfig.initialize("."+separator+"products"+separator+"pulse"+separator+"pulsefocal"+separator);
                // Started after FocalPointConfig, before the controller thread is launched.
                ISLogger.initialize();
    
            // create the pulse Focal
            focalController = new FocalController();

            // activate the logger
            activateLogger();

        } catch(Exception ex) {
            // Startup failures are only printed to standard error; the process is not stopped
            // here.
            ex.printStackTrace();
        }


    }
    /**
     * The run method.<br>
     *       used for the start method of the thread class in the launched logger
     */
    @Override
    public void run() {
        // The announcement is made before init, so it happens even when init later fails.
        JvmUtil.announceJVMUp("Inform/Alerts FocalPoint on " + Util.getMyHostName());
         try{
            // Runs on the thread started by activateLogger, inside the logging thread group.
            focalController.init();
         }catch(Exception ex){
            // On failure the log entry is written and the VM exits with status 0.
            rLogger.log(LogServices.INFO,"3555013");
            // Exits the whole VM with status 0, so a failed init never leaves a half-started
            // process running.
            System.exit(0);
         }
    }
    
    /**
     * handle the keep alive functionality according to the StS sepcification#<br>
     * @return true when the DB is up, the insertion succeeds and the reports queue is available
     */  
    public static boolean getFocalKeepAlive() {
      // Starts false, so any one failing condition makes the keep-alive negative.
      boolean retVal=false;
      String dbStatus = getDbStatus();
      String insertStatus = getInsertionStatus();
      String reportsQueueStatus = getReportsHandlerQueueStatus();
    
      // All three must hold: DB "UP", insertion "SUCCESS" and reports queue "QUEUE_AVAILABLE"; a
      // full action queue alone does not change the answer.
      if ((dbStatus == "UP") && (insertStatus == "SUCCESS") && (reportsQueueStatus == "QUEUE_AVAILABLE")) {
          retVal=true;
      }
      // Reflects only the three stored statuses; nothing is checked live.
      return retVal;
    }
    
    /**
     * The three setCleanerThreadStatus overloads pass null for any missing message or throwable.
     */
    public static void setCleanerThreadStatus(int newStatus){
        cleanerThreadStatus.setStatus(newStatus,null,null);
    }
    
    /**
     * Passes the message and a null throwable to the cleaner status object.
     */
    public static void setCleanerThreadStatus(int newStatus, String msg){
        cleanerThreadStatus.setStatus(newStatus,msg,null);
    }
    
    /**
     * Passes the status code, message and throwable through unchanged.
     */
    public static void setCleanerThreadStatus(int newStatus, String msg, Throwable e){
        cleanerThreadStatus.setStatus(newStatus,msg,e);
    }
    
    /**
     * Resets the cleaner status held in the shared object.
     */
    public static void initCleanerThreadStatus(){
        cleanerThreadStatus.init();
    }
    
    /**
     * The start time set here is what IVPGetCleanerThreadStatus reports; a start time of 0 is
     * shown as never run since startup.
     */
    public static void setCleanerThreadStartTime(){
        cleanerThreadStatus.setStartTime();
    }
    
    /**
     * The end time set here is subtracted from the start time to give the reported cleaner
     * duration.
     */
    public static void setCleanerThreadEndTime(){
        cleanerThreadStatus.setEndTime();
    }
    
    /**
     * Used by IVPcheckDBIndexStatus and IVPGetCleanerThreadStatus to choose their report.
     */
    public static boolean isCleanerThreadWorking(){
        return cleanerThreadStatus.isCleanerThreadWorking();
    }
    
    /**
     * Delegates to the shared cleaner status object; this file holds no cleaner state of its own.
     */
    public static void updateCleanerResult(){
        cleanerThreadStatus.updateCleanerResult();
    }
    
    /**
     * activate a logger and the FOCAL application in a separate thread using
     * an exiting agent code.<br>
     */
    protected static void activateLogger() {
        // A failure to build the thread group or start the thread prints a message and exits the
        // VM with status 0.
        try {
            // Log file name, product code and installation code match those used for rLogger in
            // init.
            String productLogFile = "alerts.focalpoint";
            String productCode = "PF";
            String installationCode = "FP";
            // The controller thread runs inside this logging thread group.
            ThreadGroup pssThreadGroup =
                    new LogThreadGroupExtension(productLogFile, productCode,
                    installationCode, null, null);
            // Runs the static focalController, set by main, as a Runnable, so run() and therefore
            // init() execute on this new thread.
            new Thread(pssThreadGroup, focalController).start();
        } catch(Exception ex) {
            // Printed to standard error before the VM exits.
            System.err.println("Can't Init logger, exit program");
            // Exits with status 0 even though startup failed.
            System.exit(0);
        }
    }

    /**
     * Veyer whether the Inform Alerts is already up. In case it is up the VM exits.<br>
     *
     * @exception           Exception
     *        Holds a versatile exception.
     *
     */
    protected void checkFocalUp() throws Exception {
          
      // Sends a status request to this host's own product port; a reply means another focal point
      // is running, a connect failure means none is.
      try{
          // The message is built only when finer logging is active.
          if(rLogger.finerActive())
           rLogger.finer("3555014: Test whether Inform/Alerts FocalPoint is already up");
          
          // Fixed request 3000 addressed to root "SCM"; the reply content is not examined, only
          // whether one arrives.
          String statusXml = "<?xml version='1.0'?>" +
                             "<root name='SCM'>" +
                             "<request id='3000'/>" +
                             "</root>";
          // The request is encoded as UTF-8, matching the encoding in the XML declaration.
          ByteArrayInputStream input = new ByteArrayInputStream(statusXml.getBytes("UTF-8"));
          
          // create the object itself
          ClientData cld = new ClientData(input);
 
            // The port for product "PF" comes from PortsData, the same product code the listener
            // uses in initListener.
            PortsData pd = new PortsData();
           // This is the port a running focal point listens on, so the request reaches any
           // instance already started here.
           int PFport = pd.getProductPort("PF");
           // Connects to the configured local bind address, so only an instance on this host is
           // detected.
           ClientRequestor clr = new ClientRequestor("pu-focal", SiteConfigParms.getLocalBindAddress(), PFport);
           
       // With the timeout set, a running but unresponsive focal point ends in an interrupted
       // CommunicationException instead of blocking startup.
       clr.setTimeout(Util.communicationTimeout);
       // Returns only if another instance replied; failures arrive as the exceptions below.
       cld = clr.sendAndReceive(cld);
       
          // if we got this far after the senc&rec an active focal is present here...
          // and we exit the VM
          rLogger.log(LogServices.WARNING,"3555015");
          // Exits the VM with status 0, so a second focal point never finishes startup.
          System.exit(0);
      }catch(CommunicationConnectException e){
          //no focal was up
      }catch(CommunicationException e){
              // interrupted means the running FocalPoint did not answer within the timeout

              if(e.isInterrupted())
              {
                  // The timeout is logged in seconds, e.g. a communicationTimeout of 30000 ms is
                  // logged as 30; startup then continues.
                  rLogger.log(LogServices.WARNING,"3555016",new Object[]{new Long(Util.communicationTimeout/1000)},e);
              }
              else
              {
               // Other communication failures are logged and startup continues as if no focal
               // point were up.
               rLogger.log(LogServices.WARNING,"3555017",e);
              }
      }
        
    }

    /**
     * send the content to the caller so it will be returned to the client.<br>
     *
     * @param data
     *        Holds the response data
     * @throws Exception
     *        A general not specific exception.
     */
    @Override
    public void serverClassFunction(final ServerClassDataInterface data) throws Exception {
        // the Xml manager will use the data to return the answer
        new XmlManager().run(data);
    }

    
    /**
     * Blocks per the semaphore wrapper and may throw InterruptedException to the caller; the
     * requester name is passed through.
     */
    public static void acquireHDLock(String requester) throws InterruptedException{
        HDSemaphore.acquire(requester);
    }    
    
    /**
     * Each acquireHDLock call is expected to be paired with this release, using the same requester
     * name.
     */
    public static void releaseHDLock(String requester){
        HDSemaphore.release(requester);
    }
    
    /**
     * Switches the semaphore on or off through the wrapper's setEnabled.
     */
    public static void setEnableHDLock(boolean enabled){
        HDSemaphore.setEnabled(enabled);
    }
    /**
     * Appends the semaphore's own IVP messages to the given list.
     */
    public static void IVPGetHDSemaphoreStatus(ArrayList<IVPMessage> messages){
        // The caller supplies the list, and messages are added to it in place.
        HDSemaphore.getIVPStatus(messages);
    }
    /**
     * return all the IVP messages of the FocalPoint<br>
     * @return the IVP messages
     * note this is a call back function
     */
    @Override
    public ArrayList<IVPMessage>  generateIVPMessages(){
        // Messages are added in a fixed order: version, mail, SNMP, optional MOM, DB, insertion,
        // both queues, points map, index check, cleaner setup, HD semaphore, cleaner thread, sync
        // stats.
        ArrayList<IVPMessage> messages = new ArrayList<IVPMessage>();
        IVPMessage ivpMessage ;

        //version
        ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.version",
                "_none_",
                "Alerts/Focal sub version",
                "TO_STRING_OBJECT_TYPE",
                VERSION_DESCRIPTION);
        // Version is always reported as an info message.
        messages.add(ivpMessage);

        // mail handler status
        if(mailStatus.equals("DOWN"))
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.mailStatus",
                    "_none_",
                    "The last mail delivery operation status as appear at the Focalcontroller",
                    "2210",
                    "Could not perform the last mail delivery action.",
                    null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    mailStatus);
        else ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.mailStatus",
                "_none_",
                "The last mail delivery operation status as appear at the Focalcontroller",
                "TO_STRING_OBJECT_TYPE",
                mailStatus);
        // Mail is reported as error 2210 only when its value is exactly "DOWN"; otherwise it is an
        // info message.
        messages.add(ivpMessage);
        
        // SNMP handler status
        if(snmpStatus.equals("DOWN"))
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.SNMPStatus",
                    "_none_",
                    "The last SNMP trap operation status as appear at the Focalcontroller",
                    "2211",
                    "Could not perform the last SNMP trap action",
                    null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    snmpStatus);
        else ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.SNMPStatus",
                "_none_",
                "The last SNMP trap operation status as appear at the Focalcontroller",
                "TO_STRING_OBJECT_TYPE",
                snmpStatus);
        // SNMP is reported as error 2211 only when its value is exactly "DOWN"; otherwise it is an
        // info message.
        messages.add(ivpMessage);
        
        // Handle MOM messages
        if (Util.pulseRunMom) {
            // Reached only when Util.pulseRunMom is set; the registration and insertion statuses
            // get base ids 2280 and 2285 in _momIvpHelper.
            MomIntegrationManager momManager = LogicController.actionManager.getMim();
            // The registration code is mapped to a message by _momIvpHelper with base id 2280.
            int momRegistrationStatus = momManager.getRegistrationStatus();
            messages.add(
                    _momIvpHelper(momRegistrationStatus, 
                                  "The MOM registration status.", 
                                  "Registration", 
                                  2280));

            // Insertion failures use base id 2285, so configuration errors map to 2286 through
            // 2289.
            int momInsertionStatus = momManager.getInsertionStatus();
            messages.add(
                    _momIvpHelper(momInsertionStatus, 
                                  "The MOM alert insertion status.", 
                                  "Insertion", 
                                  2285));
        }
        
        //DB status
        if(databaseAvailability.getStatus().equals("DOWN"))
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.DBStatus",
                    "_none_",
                    "The DB status as appear at the Focalcontroller",
                    "2212",
                    "The database status is Down due to failures.~"+
                    "Make sure the Inform/Alerts database and its Listener agents are up.",
                    null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    databaseAvailability.getStatus());
        else ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.DBStatus",
                "_none_",
                "The DB status as appear at the Focalcontroller",
                "TO_STRING_OBJECT_TYPE",
                databaseAvailability.getStatus());
        // DB status gives error 2212 only when the status reads "DOWN".
        messages.add(ivpMessage);
        //	insertion status
        if(insertionStatus.getStatus().equals("FAIL"))
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.insertion",
                    "_none_",
                    "The sample report insertion status as appear at the Focalcontroller",
                    "2213",
                    "The sample insertion operation failed to insert data into the Inform/Alerts database.~"+
                    "For details, check the Inform/Alerts FocalPoint log file.",
                    null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    insertionStatus.getStatus());
        else ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.insertion",
                "_none_",
                "The sample report insertion status as appear at the Focalcontroller",
                "TO_STRING_OBJECT_TYPE",
                insertionStatus.getStatus());
        // Insertion gives error 2213 only when the status reads "FAIL".
        messages.add(ivpMessage);
        //	reportsHandlerQueueStatus
        if(reportsHandlerQueueStatus.getStatus().equals("QUEUE_FULL"))
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.reportsMTQStatus",
                    "_none_",
                    "The reportsHandlerQueue status as appear at the Focalcontroller",
                    "2215",
                    "The sample insertion queue is full.~"+
                    "Possible reasons: database failure, insertion operation failure, or database performance problems.",
                    null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    reportsHandlerQueueStatus.getStatus());
        else ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.reportsMTQStatus",
                "_none_",
                "The reportsHandlerQueue status as appear at the Focalcontroller",
                "TO_STRING_OBJECT_TYPE",
                reportsHandlerQueueStatus.getStatus());
        // Reports queue gives error 2215 only when the status reads "QUEUE_FULL".
        messages.add(ivpMessage);
        //	actionManagerQueueStatus
		if(actionManagerQueueStatus.getStatus().equals("QUEUE_FULL"))
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.actionsMTQStatus",
                    "_none_",
                    "The actionManagerQueue status as appear at the Focalcontroller",
                    "2216",
                    "The action manager queue is full, possibly due to heavy load during an action operation.",
                    null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    actionManagerQueueStatus.getStatus());
        else ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.actionsMTQStatus",
                "_none_",
                "The actionManagerQueue status as appear at the Focalcontroller",
                "TO_STRING_OBJECT_TYPE",
                actionManagerQueueStatus.getStatus());
		// Action queue gives error 2216 only when the status reads "QUEUE_FULL".
		messages.add(ivpMessage);
        
		
        /*
        	pointsMap
		 */
        ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.inform.pointsManager.pointsMap",
                "_none_",
                "The current points map in the FocalPoint's memory",
                "TO_STRING_OBJECT_TYPE",
                InformController.pointsManager.getIVP());
		// The points map text comes from InformController.pointsManager and is always reported as
		// info.
		messages.add(ivpMessage);
                
		
        // The index check may query the database, unless the cleaner is running or the DB is DOWN.
        ivpMessage = IVPcheckDBIndexStatus();
		messages.add(ivpMessage);
                
        // Information about cleaner status:
        // ----------------------
        Properties properties = new Properties();
        // The history size is in hours, e.g. "50" is shown as "50 Hours (2 days 2 hours)".
        properties.setProperty("clean-alert-parameter (history size)",
                Util.cleanAlertParameter + " Hours (" + Long.parseLong(Util.cleanAlertParameter)/24 + " days " + Long.parseLong(Util.cleanAlertParameter)%24 + " hours)");
        // The cleaner flag is reported as "true" or "false".
        properties.setProperty("cleaner-enabled",
                new Boolean(Util.cleanerEnabled).toString());
        // Start time is ms after midnight, e.g. 9000000 becomes "2:30 hours"; minutes are not
        // zero-padded, so 300000 shows as "0:5".
        properties.setProperty("cleaner-start-time-from-midnight",
                Util.cleanerStartTime + " ms (" + Util.cleanerStartTime/(1000L)/(60L)/(60L) + ":" + Util.cleanerStartTime/(1000L)/(60L)%(60L) + " hours)");
        // Interval is ms shown as whole hours, e.g. 86400000 is shown as "24 Hours"; partial hours
        // are dropped.
        properties.setProperty("clean-interval",
                Util.cleanInterval + " (" + Util.cleanInterval/(1000L)/(60L)/(60L) + " Hours)" );
        ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.cleaner.cleanerSetup",
                "_none_",
                "The Cleaner setup",
                "DEFAULT_OBJECT_TYPE",
                properties);
        // ----------------------
        messages.add(ivpMessage);
                
        // These three helpers add their messages to the same list after the cleaner setup entry.
        IVPGetHDSemaphoreStatus(messages);
        // May add two messages: the cleaner status and, when the cleaner is in error, a separate
        // error 2222.
        IVPGetCleanerThreadStatus(messages);
        // Always adds exactly one sync statistics message.
        IVPGetSyncOnTablesStatus(messages);
        
        // The caller receives the list built in this call.
        return messages;
    }
    
    /**
     * Maps a MOM status code to one IVP message; the status group picks info or error, and
     * configuration failures offset the base id.
     */
    private IVPMessage _momIvpHelper(int status, String momIvpDescription, String ivpKey, int ivpBaseId){
        IVPMessage ivpMessage;
        
        // Any group not listed below falls to the default general-failure error.
        switch(MomStatus.getStatusGroup(status)){
            // Not integrated is reported as info, not as an error.
            case MomStatus.GROUP_NONE: // not integrated
                // All MOM messages share one key and are told apart by ivpKey ("Registration" or
                // "Insertion").
                ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.MOMStatus", 
                                                ivpKey, 
                                                momIvpDescription, 
                                                "TO_STRING_OBJECT_TYPE", 
                                                "Inform Alerts is not integrated with MOM server.");
                // Info messages carry no message id, so ivpBaseId is unused in this branch.
                break;
            // A successful integration is also reported as info.
            case MomStatus.GROUP_CONNECTED: // integrated successfully
                ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.MOMStatus", 
                                                ivpKey, 
                                                momIvpDescription, 
                                                "TO_STRING_OBJECT_TYPE", 
                                                "Inform Alerts is integrated with MOM server successfully.");
                // Ends the successful-integration case.
                break;
            // Communication failures use the base id itself, e.g. 2280 for registration.
            case MomStatus.GROUP_FAIL_COMMUNICATION: // communication failure
                ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.MOMStatus", 
                                                 ivpKey, 
                                                 momIvpDescription,
                                                 String.valueOf(ivpBaseId), 
                                                "Communication failure with MOM server." ,
                                                null,
                                                null,
                                                "TO_STRING_OBJECT_TYPE",
                                                "Communication failure with MOM server.");
                // Ends the communication-failure case.
                break;
            // With base 2280: invalid password gives 2281, duplicate forwardee 2282, connector not
            // initialized 2283, any other configuration failure 2284.
            case MomStatus.GROUP_FAIL_CONFIGURATION: // registration failure
                // the message id is offset from the base id by the failure kind
                final int messageId;
                // The checks run in this order, and the first code that matches sets the id.
                if(status == MomStatus.MOM_DUPLICATE_FORWARDEE)
                        messageId = ivpBaseId + 2;
                    else if(status == MomStatus.MOM_CONNECTOR_NOT_INITIALIZED)
                        messageId = ivpBaseId + 3;
                    else if(status == MomStatus.MOM_INVALID_PASSWORD)
                    	messageId = ivpBaseId + 1;
                    else
                        messageId = ivpBaseId + 4;
                // The same fixed text is used for every configuration failure; only the message id
                // differs.
                ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.MOMStatus", 
                        ivpKey, 
                        momIvpDescription,
                        String.valueOf(messageId), 
                        "Failure in configuring Inform Alerts as a MOM product connector.",
                        null,
                        null,
                        "TO_STRING_OBJECT_TYPE",
                        "Failure in configuring Inform Alerts as a MOM product connector.");
                // Ends the configuration-failure case.
                break;
            // Unrecognized groups are reported with the base id, like communication failures.
            default:
                ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.MOMStatus", 
                                                 ivpKey, 
                                                 momIvpDescription,
                                                 String.valueOf(ivpBaseId), 
                                                "General failure communicating with MOM server.", 
                                                null,
                                                null,
                                                "TO_STRING_OBJECT_TYPE",
                                                "General failure communicating with MOM server.");
        }
        
        // Every branch assigns ivpMessage, so one message is returned for any status code.
        return ivpMessage;
    }
    
    
    /**
     *	check whether indexes are defined on the ALERTS_SAMPLES table
     *<p>
     *	the check is skipped while the cleaner runs or the DB is considered down
     */
    public IVPMessage IVPcheckDBIndexStatus(){
        // The database is not queried while the cleaner runs; an info message says the status is
        // unknown.
        if (isCleanerThreadWorking()){
            // Returned as info, not error, because the result cannot be determined while the
            // cleaner works.
            return new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.cleaner.definedIndex",
                    "_none_",
                    "Checks indexes are defined on ALERTS_SAMPLES table",
                    "TO_STRING_OBJECT_TYPE",
                    "Cleaner is currently running. status cannot be determined.");
        }else{
            // With the DB considered DOWN the check is also skipped; this message passes the extra
            // flag true.
            if (getDbStatus() == "DOWN"){
                return new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.cleaner.definedIndex",
                        "_none_",
                        "Checks indexes are defined on ALERTS_SAMPLES table",
                        "TO_STRING_OBJECT_TYPE",
                        "DB is considered as down by the Alerts FocalPoint. Couldn't check index status",
                        true);
            }else{
                // Only in the remaining case does a RequestHandler run the real index check and
                // supply the message.
                RequestHandler BL = new RequestHandler();
                return BL.IVPcheckDBIndexStatus();
            }
        }
    }
    /**
     * adds the cleaner thread status messages
     * @param messages
     */
    private void IVPGetCleanerThreadStatus(ArrayList<IVPMessage> messages) {
        // Cleaner details go into a Properties object reported as one info message, plus an error
        // message when the cleaner is in error.
        Properties properties = new Properties();
        IVPMessage ivpMessage;
        
        // While working, end time and duration are unknown and shown as "?".
        if (isCleanerThreadWorking()){
            // The start time comes from setCleanerThreadStartTime.
            long start = cleanerThreadStatus.getStartTime();
            String msg = "Cleaner is currently running. Cleaner has started it's run at " + (new Date(start)).toString();
            
            properties.setProperty("Cleaner Thread Start Time", (new Date(start)).toString() + " (" + start + ")");
            properties.setProperty("Cleaner Thread End Time", "?");
            properties.setProperty("Status:", msg);
            properties.setProperty("Cleaner Thread Duration Time", "?");
            properties.setProperty("Cleaner Thread State", "WORKING");
            properties.setProperty("Number of sequential failures", (cleanerThreadStatus.getSequentialFailureCounter())+"");
            
            IVPMessage ivpMessage1 = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.cleaner.cleanerStatus",
                    "_none_",
                    "Status of CleanerThreadStatus thread\n" +
                    "The nuber of seqential failures indicates how many times the cleaner hasn't finished its cleaning work",
                    "DEFAULT_OBJECT_TYPE",
                    properties);
            
            // The working case never sets the extra error flag on its info message.
            messages.add(ivpMessage1);
        }else{
            // When idle, the last recorded start and end times are shown.
            long start = cleanerThreadStatus.getStartTime();
            long end = cleanerThreadStatus.getEndTime();
            // E.g. start 1000 and end 126000 give 125000 ms, shown as "2 minutes 5 seconds".
            long duration = end - start;
            String state;
            
            // A start time of 0 means the cleaner has not run since startup.
            if (start == 0L){
                state = "SLEEPING - HAVE NOT RUN SINCE STARTUP";
            }else{
                state = "SLEEPING";
            }
            properties.setProperty("Cleaner Thread Start Time", (new Date(start)).toString() + " (" + start + ")");
            properties.setProperty("Cleaner Thread End Time", (new Date(end)).toString() + " (" + end + ")");
            properties.setProperty("Cleaner Thread Duration Time", (duration) + "ms (" + (duration)/(60000L) + " minutes " + (duration)%(60000L)/(1000L) + " seconds)");
            properties.setProperty("Cleaner Thread State", state);
            properties.setProperty("Number of sequential failures", (cleanerThreadStatus.getSequentialFailureCounter())+"");
            boolean isError;
            // An error status adds the failure reason and sets the flag on the info message.
            if (cleanerThreadStatus.isErrorStatus()){
                properties.setProperty("Error:",cleanerThreadStatus.getFailureReason());
                isError=true;
            }else{
                isError=false;
            }
            
            // The last argument carries the error flag set above.
            ivpMessage = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.cleaner.cleanerStatus",
                    "_none_",
                    "Status of CleanerThreadStatus thread\n" +
                    "The nuber of seqential failures indicates how many times the cleaner hasn't finished its cleaning work",
                    "DEFAULT_OBJECT_TYPE",
                    properties,
                    isError);
            
            messages.add(ivpMessage);
        }
                
        // Checked for both branches, so an error also adds error 2222 with the failure reason as
        // parameter %P1%.
        if (cleanerThreadStatus.isErrorStatus()){
            ivpMessage = new IVPErrorMessage("com.sydalia.pulse.pulsefocal.control.cleaner.cleanerFailure",
                    "_none_",
                    "Status of CleanerThreadStatus thread\n" +
                    "The nuber of seqential failures indicates how many times the cleaner hasn't finished its cleaning work",
                    "2222" ,
                    "Error in the clean process of old alerts samples history:~%P1%",
                    cleanerThreadStatus.isErrorStatus()?new Object[]{cleanerThreadStatus.getFailureReason()}:null,
                    null,
                    "TO_STRING_OBJECT_TYPE",
                    cleanerThreadStatus.getFailureReason());
            messages.add(ivpMessage);
        }
    }
    
    /**
     * Reports SYNCManager counters and last-request timing as one info message, with an
     * internal-error flag.
     */
    private void IVPGetSyncOnTablesStatus(ArrayList<IVPMessage> messages) {
        // Limit of 7 concurrent sync requests, matching the text reported under the expected-max
        // property.
        int MAX_SYNC_REQUESTS_ALLOWED_SIMULTANIOUS = 7;
        int requestsNumber = SYNCManager.getSyncRequestsThreadCounter();
        int maxRequestsNumber = SYNCManager.getMaxSyncRequestsThreadCounter();
        
        long startTime = SYNCManager.getStartTime();
        long endTime = SYNCManager.getEndTime();
        // The last request's duration, formatted below as minutes and seconds the same way as the
        // cleaner duration.
        long duration = endTime - startTime;
        
        long total = SYNCManager.getTotalSyncRequestsThreadCounter();
        
        Properties properties = new Properties();
        properties.setProperty("Max Infra sync requests occurred simultaniously", ""+maxRequestsNumber);
        properties.setProperty("Current running Infra sync requests simultaniously", ""+requestsNumber);
        // The duration in ms is split into whole minutes and leftover seconds.
        properties.setProperty("Last request run dureation", (duration) + "ms (" + (duration)/(60000L) + " minutes " + (duration)%(60000L)/(1000L) + " seconds)");
        properties.setProperty("Last request starting time", new Date(startTime).toString());
        properties.setProperty("Last request ending time", new Date(endTime).toString());
        properties.setProperty("Max Infa Sync request expected to run simultaniously", "7");
        
        properties.setProperty("Total Infa Sync requests performed from startup", total+"");
        
        boolean isInternalError = false;
        
        // Only the current count is tested: 8 running raises the flag, 7 does not, and a high
        // historical maximum never does.
        if (requestsNumber > MAX_SYNC_REQUESTS_ALLOWED_SIMULTANIOUS){
            isInternalError = true;
        }
        
        IVPMessage msg = new IVPInfoMessage("com.sydalia.pulse.pulsefocal.control.syncManager.InfraTablesSyncRequests",
                "_none_",
                "Checks the current number of infra sync requests running simultaneously.\n" +
                "The specified max request number expected is speculated by the number of tables Alerts is mapped on.\n" +
                "In case the last time and start time are the same means the sync is currently working.\n" +
                "The number of total requests counts all the requests since startup of the FocalPoint\n" +
                "IVP internal error is raised when the current number of sync requests from Infra to Alerts have reached the max number allowed-7.\n" +
                "The state of high current running sync requests isn't expected to last (as well in massive installer changes) for long time.\n" +
                "That is the reason the current number of requests raise the internal IVP error and not max requests simultaniously which occured in the history \n" +
                "In case of internal error we should check for leak in our created threads or the calling thread of Infra, which are not finished",
                "DEFAULT_OBJECT_TYPE",
                properties,isInternalError);
        // One message is added whether or not the flag is set.
        messages.add(msg);
    }
    
    /**
     * return the Ui Mesage constants object;
     * 
     * @return the ui message constants
     */
  public static UiMessageConstants getUiMessageConstants(){
      // Returns the single instance created when the class loads; every caller gets the same
      // object.
      return uim;
  }
}
