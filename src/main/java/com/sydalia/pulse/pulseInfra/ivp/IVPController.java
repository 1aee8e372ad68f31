package com.sydalia.pulse.pulseInfra.ivp;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;
import com.sydalia.shared.util.time.I3Time;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/** 
 * Use this class if you want to use the IVP infrastructure. 
 *<pre>Usage example: 
 *      a. create some IVPSupportable instance and add them as managers using {@link #addManager}
 *      b. in the program flow use {@link #getIVPReport} to get from the IVP infrastructure {@link IVPReport}
 *         which includes all data about your module.
 *  </pre>
 *  The managers can be added/set only explicitly by the program.
 */ 
                               
public class IVPController
{
	/**
	 * The logger is a static initialised before the static block that builds the singleton, so it
	 * exists when the constructor logs.
	 */
	private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.infra.ivp",
             								  			     "IN",
             								  			     "INBA",
             								  			     true);
	
	/**
	 * This value is returned by getIVPVersion and reported as a built-in message.
	 */
	public static final String IVP_VERSION = "20/12/2006 IVP Infrastructure Version 1.8 (by Inform/Alerts Team)";
	
	/**
	 * A list which holds all the managers that are supported by the IVP Controller.
	 */
	private ArrayList<IVPSupportable> managers;
	
	/**
	 * The pool that holds all the generated messages.
	 */
    private IVPMessagesPool generatedMessages;
    
    /**
     * The pool that holds all the hooked messages.
     */
    private IVPMessagesPool hookedMessages; 
    
    /**
     * The IVPController singleton
     */
    private static IVPController _instance;
    
    /**
     * A general field that indicates IVPController creation time. 
     */
    private long creationTime;
    
    /**
     * Static access to singleton IVPController.
     * This access is the backdoor to use the IVPController.
     * @return The IVPController singleton
     */
    public static IVPController getInstance()
    {
        // The instance is created eagerly in the static block, so this never returns null.
        return _instance;
    }
    
    /**
     * This function is static for accessibility. 
     * @return Current IVP version
     */
    public static String getIVPVersion()
    {
        return IVP_VERSION;
    }
	
	/**
	 * The singleton IVPController should be constructed only once.
	 * This is ensured by means of @see getInstance
	 */
	static
	{
	    // This runs once, at class load time; the private constructor stops any other instance
	    // from being made.
	    _instance = new IVPController();
	}
	
	/**
	 * Constructor: Inits the fields.
	 */
    private IVPController()
    {
    	// Init general IVPController fields
        creationTime = I3Time.getTime();
        
        // Init generated and hooked messages pools.
        generatedMessages = new IVPMessagesPool("GENERATED messages pool");
        // The two pools are kept apart so that clearing generated messages before each report
        // leaves hooked messages untouched.
        hookedMessages = new IVPMessagesPool("HOOKED messages pool");
        // Managers are held in insertion order, which is also the order in which they are asked
        // for messages.
        managers = new ArrayList<IVPSupportable>();
    	if (rlogger.finerActive())
    		rlogger.finer ("3530200: IVP Controller created.");
    }
    
    /**
     * Clear all generated messages.
     */
    public void clearGeneratedMessages()
    {
        generatedMessages.clear();
    }
    
    /**
     * Clear all hooked messages.
     */
    public void clearHookedMessages()
    {
        hookedMessages.clear();
    }
    
    /**
     * Insert a single hooked message to the {@link #hookedMessages} pool.
     * @param message The message to insert
     */
    public void insertHookedIVPMessage(IVPMessage message)
    {
        hookedMessages.placeMessage(message);
    }
    
    /**
     * Get IVP report that is the postprocessed messages output. 
     * @return The <b>postprocessed</b> IVP messages in object format. 
     * <br><br> 
     * This method does the whole job: 
     * <br> 
     *      a. Generates all needed messages. 
     * <br> b. Add the generated and hooked messages pool to the report. 
     * <br> 
     * The report hold object entries, and can be printed to string file using 
     *      @see IVPReport.getStringFormat().
     * @see IVPReport
     */
    public IVPReport getIVPReport()
    {
    	// Every finer call is guarded so that the message string is only built when finer logging
    	// is on.
    	if (rlogger.finerActive())
    		rlogger.finer ("3530201: IVP Report was requested.");
    	
        IVPReport report = new IVPReport();
        
        // Try generating all messages, and add them to the report.
        try 
        { 
            // Any Throwable, including Errors, is caught so that a report is still returned,
            // marked as failed.
            generateAllIVPMessages();
        }
        catch(Throwable e)
        {
            // Mark the report as failed in case generation failed
            report.setReportFailed();
            // The report is marked failed and the failure is logged with the throwable.
            rlogger.log(LogServices.SEVERE,
                        "3530202",
                        e);
        }
        
        // Report messages and those that happened to be hooked during generation messages.
        report.addMessages(generatedMessages.getAllMessages());
        // Messages generated before the failure, and all hooked messages, are still added, so a
        // failed report can still carry partial data.
        report.addMessages(hookedMessages.getAllMessages());
    	
    	// getStringFormat runs only when finer logging is on, because it formats the whole report.
    	if (rlogger.finerActive())
    		rlogger.finer ("3530203:" + report.getStringFormat());
        
        return report;
    }
    
    /**
     * Sets the managers which are going to be supported by the IVP Controller.
     * @param managersParam The supported managers to set.
     */
    public void setManagers(IVPSupportable[] managersParam)
    {
        // The existing managers are replaced, not merged; a null array throws NullPointerException
        // after the list has already been cleared.
        managers.clear();
        
        int size = managersParam.length;
        for (int counter = 0 ; counter < size  ; counter++)
        {
            // Null elements are skipped and logged by addManager, not stored.
            addManager(managersParam[counter]);
        }    
    }
    
    /**
     * Adds a single manager which is going to be supported by the IVP Controller.
     * @param manager A manager to add.
     */
    public void addManager(IVPSupportable manager)
    {
        // Null managers are rejected, so the loop in generateAllIVPMessages never has to check for
        // null; duplicates are not checked and would be asked twice.
        if(manager != null)
        {
            managers.add(manager);
            if (rlogger.finerActive())
            	rlogger.finer ("3520204: Manager "+ manager.getClass().getName() + "will be supported by IVP Controller.");
        }
        else
        {
        	// A null manager is logged at level 2 and otherwise ignored.
        	rlogger.log(LogServices.WARNING, "3520205");
        }
    }

    /**
     * Generates all IVP messages and places then in the generated messages pool.
     * Fill the IVP messages pool with info objects, failure objects, and 
     * all objects that managers return as ivp messages.
     */
    protected void generateAllIVPMessages()
    {
        // Generated messages from the previous report are dropped; hooked messages are kept.
        clearGeneratedMessages();
        
        ArrayList<IVPMessage> managerMessages;
        
        // First, place all built in default messages.
        managerMessages = generateBuiltInIVPMessages();
        // Built-in messages come first, then manager messages in list order, then script error
        // messages.
        if(managerMessages != null)
        {
            generatedMessages.placeMessages(managerMessages);
        }
        // Request messages from all linked managers.
        Iterator<IVPSupportable> managersIt = managers.iterator();
        while (managersIt.hasNext())
        {
            IVPSupportable ivpManager = managersIt.next();
            
            // Request all messages from the manager.
            managerMessages = ivpManager.generateIVPMessages();
            
            // Place all messages in the pool, if not null.
            if(managerMessages != null)
            {
                // A manager that throws ends the whole generation; getIVPReport catches it and
                // marks the report failed.
                generatedMessages.placeMessages(managerMessages);
            }
            else
            {
            	if (rlogger.finerActive())
            		rlogger.finer ("3520206: Manager "+ ivpManager.getClass().getName() + " returned NULL for IVP messages list");
            }
        }
        
        // place messages describing erroneous ivp script files
        ArrayList<IVPMessage> ivpScriptErrorMessages = IVPScript.generateIVPScriptMessages();
        // Unlike the manager lists, this list is not checked for null before it is placed.
        generatedMessages.placeMessages(ivpScriptErrorMessages);
    }
    
    /**
     * Generates built in IVP messages.
     * @return List of all built in IVP messages as follows:
     * <br>1. The IVPController creation time (which time the IVP started).
     * <br>2. JVM system properties (using the Properties class for properties).
     * <br>3. JVM memory status (total memory and free memory) (as properties).
     * <br>4. List of active threads.
     * <br>5. The IVP version (a string).
     * <br>6. The Local host name and address
     */
    protected ArrayList<IVPMessage> generateBuiltInIVPMessages()
    {
        // Init an empty ArrayList
        ArrayList<IVPMessage> rc = new ArrayList<IVPMessage>();
        // One variable is reused for each of the six messages, which are added in the order listed
        // above.
        IVPInfoMessage infoMessage;
        
        // 1. The IVPController creation time (which time the IVP started).
        infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.times",
                                         "_none_",
                                         "Times data: The IVPController creation time (analogous to startup time) + current time + current i3 time",
                                         "DEFAULT_OBJECT_TYPE",
                                         getTimes());
        // Each entry is added right after it is built, so the list order matches the numbering in
        // the method comment.
        rc.add(infoMessage);

        // 2. JVM system properties
        infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.JVMSystemProperties",
                                         "_none_",
                                         "The JVM System Properties",
                                         "DEFAULT_OBJECT_TYPE",
                                         System.getProperties());
        rc.add(infoMessage);
        
        // 3. JVM memory status (total memory and free memory) (as properties).
        infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.JVMMemoryStatus",
                                         "_none_",
                                         "JVM Memory Status: The total amount of memory in the JVM + free memory",
                                         "DEFAULT_OBJECT_TYPE",
                                         getMemoryStatus());
        rc.add(infoMessage);
        
        // 4. List of active threads.
        infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.JVMThreadsList",
                                         "_none_",
                                         "List of active threads in the (current) thread group",
                                         "DEFAULT_OBJECT_TYPE",
                                         getThreadsList());
        rc.add(infoMessage);
        
        // 5. The IVP version (a string).
        infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.IVPVersion",
                                         "_none_",
                                         "The IVP Infrastructure Version",
                                         "TO_STRING_OBJECT_TYPE",
                                         getIVPVersion());
        rc.add(infoMessage);
        
        // 6. The Local host name and address
        infoMessage = new IVPInfoMessage("com.sydalia.pulse.pulseInfra.ivp.localhost",
        		 						 "_none_",
        		 						 "The system localhost name and address",
        		 						 "DEFAULT_OBJECT_TYPE",
        		 						 getLocalHost());
        rc.add(infoMessage);
        
        return rc;
    }
    
    /**
     * @return a list of all active threads
     */
    private static ArrayList<String> getThreadsList()
    {
        // A SecurityException during enumeration leaves this list empty, not null.
        ArrayList<String> rc = new ArrayList<String>();
        
        try
        {
	        Thread t;
	        ThreadGroup g = Thread.currentThread().getThreadGroup();
	        // activeCount is only an estimate; threads started after this call may not fit in the
	        // array and are dropped by enumerate.
	        int size = g.activeCount();
	        Thread vec[] = new Thread[size];
	        g.enumerate(vec);
	        
	        for(int i=0 ; i < vec.length ; i++)
	        {
	            t = vec[i];
	            
	            // Slots left empty when threads end before enumerate are null and are skipped.
	            if (t != null)
	                rc.add(t.toString()); 
	        }
        }
        catch(SecurityException e) 
        {
        	// Threads list is not accessible; return what was gathered
        }
        
        return rc;
    }
    
    /**
     * Get the localhost name and address as properties.
     */
    private static Properties getLocalHost()
    {
        // On failure, the properties hold only "exception" in place of the host name and address.
        Properties rc = new Properties();
        
        try
		{
        	InetAddress inetAddress = InetAddress.getLocalHost();
	
	        String hostName = inetAddress.getHostName();
	        rc.setProperty("hostName", hostName);
	            
	        String address = inetAddress.getHostAddress();
	        rc.setProperty("hostAddress", address);
		}
        catch(Exception e)
        {
        	// getMessage may be null, and Properties.setProperty rejects a null value, so this
        	// line can itself throw.
        	rc.setProperty("exception", e.getMessage());
        }
        
        return rc;
    }
    
    
    /**
     * Get the startup time, current i3 time and current local time as properties.
     * @return The times
     */
    private Properties getTimes()
    {
        Properties rc = new Properties();
        
        // The startup time is the controller's creation time, that is, when the class was loaded.
        rc.setProperty("startupTime",
                       new Date(creationTime).toString());
        rc.setProperty("currenti3Time",
                	   new Date(I3Time.getTime()).toString());
        rc.setProperty("currentLocalTime",
                	   new Date(System.currentTimeMillis()).toString());
        
        return rc;
    }

    /**
     * Get the JVM memory status (total memory and free memory) as properties.
     * @return The memory status
     */
    private static Properties getMemoryStatus()
    {
        Properties rc = new Properties();
        
        // Values are in decimal megabytes (bytes / 1,000,000), printed as a double, e.g. 268435456
        // bytes gives "268.435456M".
        rc.setProperty("JVMTotalMemory",
                       Runtime.getRuntime().totalMemory()/1E06 + "M");
        rc.setProperty("JVMFreeMemory",
                       Runtime.getRuntime().freeMemory()/1E06 + "M");
        
        return rc;
    }

    // --------------- IVP Scripted Messages related Functions ----------------------
    
    /**
     * load the ivp scripts from the scripts file
     * @param xmlFile the xml file containing the ivp scripts
     */
    public static void loadIVPScriptsXmlFile(File xmlFile)
    {
     	// Scripts are loaded into IVPScript, whose error messages are added at the end of each
     	// report.
     	IVPScript.loadIVPScriptsXmlFile(xmlFile);
    }
    
    /**
     * load the ivp scripts from the scripts file
     * @param fileName the xml file containing the ivp scripts
     */
    public static void loadIVPScriptsXmlFile(String fileName)
    {
    	IVPScript.loadIVPScriptsXmlFile(fileName);
    }
    
    // ------------------- IVP Server related Functions -----------------------------

    
    /**
     * enables the ivp server
     * @param enabled 
     */
    public static void ivpServSetEnabled(boolean enabled)
    {
      // This only passes through to IVPServ.
      IVPServ.setEnabled(enabled);
    }
    
	
	/**
	 * activates the save of the ivp report every time it is requested
     * @param fileName - the name of the file to save ivp into
	 * @param numOfVersions - the number of the ivp report versions to keep
     */
    public static void activateSaveOnIVPRequest(String fileName, int numOfVersions)
    {
    	IVPServ.activateSaveOnIVPRequest(fileName, numOfVersions);
    }
    
    /**
     * activates the save of the ivp report every time it is requested
     * @param fileName
     */
    public static void activateSaveOnIVPRequest(String fileName)
    {
    	IVPServ.activateSaveOnIVPRequest(fileName);
    }

    /**
     * This is a manual check: it builds one report, prints it, and saves it to "ivp.sr" in the
     * working directory.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException
  {

    IVPController ivpController = getInstance();
    
    IVPReport report = ivpController.getIVPReport();

    String reportFormat = report.getStringFormat();
    System.out.println("ivp report:");
    System.out.println(reportFormat);

    System.out.println("saving...");
    report.save("ivp.sr");
	
	System.out.println("loading...");
    // The text is formatted again from the same in-memory report; nothing is read back from the
    // file.
    String loadedReportFormat = report.getStringFormat();
    System.out.println("loaded ivp report:");
    System.out.println(loadedReportFormat);
  }

}
