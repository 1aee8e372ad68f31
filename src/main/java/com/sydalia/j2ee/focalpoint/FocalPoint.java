package com.sydalia.j2ee.focalpoint;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.j2ee.focalpoint.collectorComm.JvmStatusManager;
import com.sydalia.j2ee.focalpoint.findings.FindingsConfiguration;
import com.sydalia.j2ee.focalpoint.informer.SLAConfigChangeHandler;
import com.sydalia.j2ee.focalpoint.informer.TimeSliceConfigChangeHandler;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sentry.SentryIndication;

/**
 * Bootstraps the focal point as a service task; all work happens in init, with run left empty and
 * shutdown stopping the listeners.
 */
public class FocalPoint implements ServiceTask
{
    protected PreciseServer server;
    protected SentryIndication indicationFile;
    
    protected String sListenerCode;
    protected String sInstallationCode;
    protected String sProductFolder;
    protected String sProcessName;
    
    protected static final String JVM_STATUS_MGR = "JVM status manager";
    
    @Override
    public void init(Conf conf) throws Exception
    {
        // Initialize the FPConf first 
		String sFPConfFile = conf.getString("focal-point-conf-file");
		// FPConf is initialized before anything else, so the data retriever, findings and listener
		// setup below see it already loaded.
		FPConf.initialize(sFPConfFile);
        
		Logger.trace(Logger.FINE,"FocalPoint::init FPConf was initialized");
		

        // Initialize the Data Retriever
		String sDRConfFile = conf.getString("data-retriever-conf-file");
		FocalPointConfig.initialize(sDRConfFile);

		// Runs after FocalPointConfig.initialize, keeping the data retriever configuration in
		// place before the logger is set up.
		ISLogger.initialize();
    	Logger.trace(Logger.FINE,"FocalPoint::init Data Retriever was initialized");

		FindingsConfiguration.init();

		// Prepare the server listener code
		sListenerCode = conf.getString("listener-code");
		// A listener failure is only logged, so init goes on; server may then be unset, and
		// shutdown dereferences it without a check.
		try
		{
			server = new PreciseServer(sListenerCode);
            // Start the Server listener
            server.startListeners();
            Logger.trace(Logger.FINE,"FocalPoint::run Server Listener "+sListenerCode+" is up");       			
		}
		catch (PssInternalException commEx)
		{
		   Logger.severe("6520000",sListenerCode,commEx);
		}
		
		// Initialize the sentry indication
        sInstallationCode = conf.getString("installation-code");
        
        sProductFolder = conf.getString("product-folder");
        
        sProcessName = conf.getString("process-name");
        
		try
		{
			// Built from the listener code read above, so the listener step must run first even if
			// it failed.
			indicationFile = new SentryIndication(sProductFolder, sListenerCode, sInstallationCode);
            indicationFile.useStuckRecovery(sProcessName);
            // Passing false to stopOnFault and sendSentryIndication, then calling create last,
            // fixes every option before the indication file is written.
            indicationFile.stopOnFault(false);
            indicationFile.sendSentryIndication(false);
            indicationFile.create();
            Logger.trace(Logger.FINE,"FocalPoint::update Sentry for product" + sListenerCode + 
                                     "product folder: "+sProductFolder +
                                     " process name: " + sProcessName);
		}
        catch (Exception Ex)
        {
        	// A sentry failure is logged under the same code as a listener failure, and bootstrap
        	// continues.
        	Logger.severe("6520000",sListenerCode,Ex);
        }
        
        // Start the JVM status manager thread as a part of the focal point
        startJvmStatusManager();

        // Notify all the collectors of the time slice and SLA settings at bootstrap
        syncTimeSliceSizesInAllTheCollectors();
        
        // Runs after the time slice sync; each sync logs its own failure, so one failing does not
        // skip the other.
        syncSlaInAllTheCollectors();
    }
    
    @Override
	public void run()
    {
    }

    @Override
	public void shutdown()
    {
		// Perform the termination
        try
		{
			// Prepare to stop the listeners
			server.attach();		
			// Stop the listeners.
			server.stopListeners();
		}
        catch (PssInternalException commEx)
        {
            // The checked exception is wrapped because shutdown declares none.
            throw new ApiRTException(commEx);
        }
    }
    /**
     * Use the singleton to start the JVM Status manager. 
     * The method is executed in try block to trap a Throwable, 
     * so a failure here does not stop the rest of the bootstrap. 
     */
    
    private void startJvmStatusManager () 
    {    	
    	// Catching Throwable rather than Exception keeps even an Error from this step out of the
    	// rest of init.
    	try 
    	{
    		JvmStatusManager jvmStatusMgr = JvmStatusManager.getInstance();
    		Thread jvmStatusMgrThread =new Thread (jvmStatusMgr); 
			jvmStatusMgrThread.setName(JVM_STATUS_MGR);
			// As a daemon thread, the status manager does not keep the JVM alive after the service
			// stops.
			jvmStatusMgrThread.setDaemon(true); 
			jvmStatusMgrThread.start();			
    	}
    	catch (Throwable t) 
    	{
    		FpLogger.getLogger().severe("7020065", t); 
    	}
    }
    
    
	/**
	 * Synchronizes the TimeSlice size of all the collectors when the focal point is brought up. 
	 */
    
    private void syncTimeSliceSizesInAllTheCollectors ()
    {
		
		try {
			TimeSliceConfigChangeHandler timeSliceNotifier = new TimeSliceConfigChangeHandler ();
			timeSliceNotifier.syncAllTheTimeSliceSettings(); 
		} 
		
		catch (PssInternalException pie)
		{
			FpLogger.getLogger().severe ("7020060", pie);
		}
		
    }
    
	/**
	 * Synchronizes the SLA notification settings in all the collectors 
	 * when the focal point is bootstrapped. 
	 */ 
    
    private void syncSlaInAllTheCollectors () 
    {
    	
		try {
			SLAConfigChangeHandler slaNotifier = new SLAConfigChangeHandler () ;
			// The call is made with null, so the update covers all collectors rather than one
			// server class.
			slaNotifier.serverClassFunction(null);			
		}
		
		catch (PssInternalException pie)
		{
			FpLogger.getLogger().severe ("7020066", pie);
		}		
		
	}

            
}
