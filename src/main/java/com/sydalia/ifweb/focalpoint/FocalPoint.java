package com.sydalia.ifweb.focalpoint;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.ISLogger;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Collector.ControlManager.ControlManager;
import com.sydalia.ifweb.Collector.DataProcessor.WebDataProcessorManager;
import com.sydalia.ifweb.Collector.InputManager.WebInputManager;
import com.sydalia.ifweb.Collector.StatisticsManager.StatisticsManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManagerFactory;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManagerFactory;
import com.sydalia.ifweb.focalpoint.harvester.HarvesterServersProducer;
import com.sydalia.ifweb.infra.WWConfKeys;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.harvester.Harvester;
import com.sydalia.shared.util.scheduler.SchedulerManager;

/**
 * This is the main class of the "Web Collector".
 */
public class FocalPoint implements ServiceTask, WWConfKeys
{


    // The server of FocalPoint
    protected PreciseServer server;

    // The harvester of the FP.
    protected Harvester harveter;

    // The symbolic name of the fp server.
    protected String sListenerCode;


    /**
     *  This method initialize focalpoint.
     *  Fill here all the initiations that are needed to start up the FP.
     *  
     * @param conf the focal point configuration
     * @throws Exception 
     */

    public void init(Conf conf) throws Exception
    {
        // Init the FPConf for this collector.
        String sFPConfFile = conf.getString("focal-point-conf-file");
        // FPConf is initialized first because initHarvester reads its harvester section through
        // FPConf.getConf() further down.
        FPConf.initialize(sFPConfFile);
        Logger.trace(Logger.FINE, "FocalPoint::init FPConf was initialized");


        // Start schedulers
        SchedulerManager.startScheduler("WW");
       
        // Start the collector.
        startCollector(); 
       
        // Start the Data Retriever.
        String sDRConfFile = conf.getString("data-retriever-conf-file");
        FocalPointConfig.initialize(sDRConfFile);
        ISLogger.initialize();
        Logger.trace(Logger.FINE, "FocalPoint::init Data Retriever was initialized");

        // Start the harvester. Init the servers we going to work with.
        initHarvester(FPConf.getConf());


        // Init the server for this collector. 
        sListenerCode = conf.getString("listener-code") ;

        // A listener failure is logged and swallowed, leaving server unset or without listeners;
        // shutdown() then calls server.attach() on that field.
        try
        {
            server = new PreciseServer(sListenerCode);
            server.startListeners();
            Logger.trace( Logger.FINE, "FocalPoint::run Server Listener " + sListenerCode + " is up");
        }
        catch(CommunicationException commEx)
        {
            Logger.severe("6520000", sListenerCode, commEx);
        }
        
    }

    
    
    /**
     * Failures here are printed and rethrown, so init stops before starting the data retriever,
     * harvester and listeners when the collector did not start.
     */
    private void startCollector()
    {
        
        /*
         * Start the collector. The FP is one integrated interface with the logic collector.
         */
        
        try
        {
            // Logger definitions are set before any configuration manager is created, so its
            // startup output uses these definitions.
            AppLogger.setLoggerDefinitions("WW", "FP", "ww", true, true, false, "web.collector.comp.", "web.collector.all");

            // Startup properties must be registered before getConfManagerInstance() on line 116,
            // which reads them to build the instance.
            BasicConfigurationManager.setStartupProperties(
                    new WebInstancesManagerFactory(),
                    new WebConfigurationManagerFactory(),
                    null,
                    1,
                    Constants.I4W_BACKUP_DIR,"configuration");
            WebConfigurationManager.setLoadCollectorInfo();
            BasicConfigurationManager.getConfManagerInstance().setCollectorContext(Constants.COLLECTOR_CONTEXT_FP);

            // All three managers are registered before startCollector() on line 121, since the
            // control manager starts the collector through CollectorRunTime.
            CollectorRunTime.setControlManager(new ControlManager());
            CollectorRunTime.setDataProcessorManager(new WebDataProcessorManager());
            CollectorRunTime.setInputManager(new WebInputManager());
            CollectorRunTime.getControlManager().startCollector();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new ApiRTException(ex);
        }
        
    }
    
    
    /**
     * Init the servers for the harvester.
     * 
     * @param conf
     */
    
    public void initHarvester(Conf conf)
    {
        // A PssInternalException is only logged, so harveter can stay null and shutdown() will
        // then fail when it calls stopHarvester().
        try
        {
            HarvesterServersProducer hsp = new HarvesterServersProducer();
            hsp.init(conf.getConf("harvester"));
            
            // The harvester takes this producer, whose getServersProperties() gives it the agent
            // and consumer servers to harvest.
            this.harveter = new Harvester(hsp);
            
            //Start the harvester.
            this.harveter.startHarvest();
            Logger.trace(Logger.FINE, "Harvester started successfully.");
            
        }
        catch (PssInternalException e)
        {
            Logger.severe("6520001", e);
        }
    }
    
    
    
    /**
     *  Main method of the FP.
     */


    public void run()
    {
    }

    
    
    
    
    /**
     * The way to close the FP.
     */

    public void shutdown()
    {

        
        // Statistics stop first, then listeners, then the harvester. Any failure is rethrown as
        // ApiRTException, so the later steps are skipped.
        try
        {
            if (StatisticsManager.getInstance() != null)
            {
                StatisticsManager.getInstance().stop();
                System.out.println("StatisticsManager stopped");
            }
            System.out.println("collector stopped at " + E2EUtils.getFormattedDateTime(System.currentTimeMillis()));
            
            // attach() is called before stopListeners(); a CommunicationException from either is
            // rethrown by the catch on line 210.
            server.attach();
            // Stop all the server listeners.
            server.stopListeners();
            
            try
            {
                harveter.stopHarvester();
            }
            catch (PssInternalException harvEx)
            {
                // The harvester exception is wrapped so it leaves through the generic catch below,
                // which prints it and wraps it again.
                throw new ApiRTException(harvEx);
            }
            
            
            
            
            
        }
        catch (CommunicationException commEx)
        {
             throw new ApiRTException(commEx);
        }
        catch (Exception Ex)
        {
            System.out.println("Got exception while trying to stop the collector:  ");
            Ex.printStackTrace();
            throw new ApiRTException(Ex);
        }
    }


}
