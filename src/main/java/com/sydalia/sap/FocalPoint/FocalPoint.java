package com.sydalia.sap.focalpoint;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.general.FPConstants;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Service task that initializes configuration, starts the listeners, runs the one-time
 * post-upgrade update and then starts the "SP" scheduler.
 */
public class FocalPoint implements ServiceTask
{
    protected PreciseServer server;
    protected String sListenerCode;
    protected String sInstallationCode;
    private static boolean logExecutionPlan = false;
    
  
    /**
    * Initialize the thread before running it. 
    * @param conf information for initializing the thread
    * @see Conf
    */
    public void init(Conf conf) throws Exception
    {        
        // FPConf is initialized before the data retriever config and the listener, so both can
        // rely on it.
        String sFPConfFile = conf.getString("focal-point-conf-file");
        FPConf.initialize(sFPConfFile);
        Logger.trace(Logger.FINE, "FocalPoint::init FPConf was initialized");

	    String sDRConfFile = conf.getString("data-retriever-conf-file");
        FocalPointConfig.initialize(sDRConfFile);
        // ISLogger is initialized only after FocalPointConfig has been loaded from its file.
        ISLogger.initialize();
        // the same configuration for the focal point's own data requests and settings dialogs (sp-run-rh, sp-settings-dlg)
        com.sydalia.sap.FocalPoint.FocalPointConfig.initialize(sDRConfFile);
        com.sydalia.sap.FocalPoint.ISLogger.initialize();
	    Logger.trace(Logger.FINE, "FocalPoint::init Data Retriever was initialized");

        sListenerCode = conf.getString("listener-code");
        server = new PreciseServer(sListenerCode);        
        // Static, so getLogExecutionPlan reflects the last init call across all instances;
        // defaults to false when the key is absent.
        logExecutionPlan = conf.getBoolean("log-execution-plan",false);
    }// init
    
    /**
    * run the Thread
    * @see Thread
    */
    public void run()
    {
        try 
        {
            // A listener failure is logged and run continues, so the upgrade update and the
            // scheduler still start.
            server.startListeners();
            Logger.trace(Logger.FINE, "FocalPoint::run Server Listener " + sListenerCode + " is up");
        }
        catch(CommunicationException commEx) 
        {
            Logger.severe("6520000", sListenerCode, commEx);
        }        

        // update the focal point when the after-upgrade indication file exists
        File upgradeIndication = new File("products"+FPConstants.pathSep+"sap"+FPConstants.pathSep+"bin" + FPConstants.pathSep+"after_upgrade.tmp");                
        // The indication file path is relative, so it resolves against the process working
        // directory.
        if (upgradeIndication.exists())
        {
            if (Logger.isLoggerLevelEnabled(Level.FINE))
            {
                Logger.fine("Updating SAP FP after upgrade.");
            }
            // The file is deleted after the update even if the request failed, because
            // updateFocalAfterUpgrade logs its own errors instead of throwing; the update is tried
            // only once.
            updateFocalAfterUpgrade();                    		                						
            upgradeIndication.delete();            
        } 

        // The scheduler starts only after any upgrade update has been sent.
        SchedulerManager.startScheduler("SP");
    }// run
    
    /**
    * Stops the Thread.
    * Only when you finish to use the Thread you need to call shutdown
    */
	public void shutdown() {
		try {
			// attach is called before stopListeners; a failure in either is logged and not
			// rethrown.
			server.attach();
            server.stopListeners();
		} catch (
                CommunicationException commEx
                ) {
			Logger.severe("6520000", commEx);
		}
	}    
    
    /**
    * Whether the execution plan should be logged,
    * according to the <b>log-execution-plan</b> flag
    */
    public static boolean getLogExecutionPlan()
    {    
                     
        return logExecutionPlan;
    }
    
    /**
    * Sends an 'after upgrade' update request to the SP focal point
    */
    private void updateFocalAfterUpgrade() 
    {                						
    	    try{
    	    		if (Logger.isLoggerLevelEnabled(Level.FINE))
		            {
		                Logger.fine("Sending 'update after upgrade' request to SP FP.");
		            }
    	    		// Fixed request body; only the AFTER_UPGRADE mode is sent.
    	    		String inputXML = "<input><mode>AFTER_UPGRADE</mode></input>";
    	    					
    	    		// Uses the platform default charset, which is enough for this ASCII-only text.
    	    		InputStream inputSream = new ByteArrayInputStream(inputXML.getBytes());
    			    SAXBuilder builder = new  SAXBuilder();
    			    Document inputDoc =  builder.build(inputSream);
    	    	
			    	ClientData clientData = new ClientData(inputDoc);
					String serviceName = "sp-update-focal";
					String hostName = "/product_n_code/SP/FP";
					ClientRequestor requestor = new ClientRequestor(serviceName, hostName);
					// The reply is not inspected; only an exception counts as failure.
					requestor.sendAndReceive(clientData);
					
					if (Logger.isLoggerLevelEnabled(Level.FINE))
		            {
		                Logger.fine("Finish to update SP FP.");
		            }
    	    
    					
    	    }
    	    catch (Exception e) 
    	    {												
				// Encountered problem while sending the request, Will get logged.
				Logger.severe("2326002",	e);
		    }
    	 
    }//updateFocalAfterUpgrade  
}//  FocalPoint
