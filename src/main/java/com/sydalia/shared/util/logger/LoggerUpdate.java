/*
 * Loads logger settings from a local logger.xml and consts.xml, and from the registry, and applies
 * them to every PssLogger known to the LogManager. getUpdatedLogger is the entry point for each
 * logger. It reads the local files once and starts at most one daemon thread that fetches the
 * remote settings. It then waits up to 5 s for that thread, which signals through
 * m_logUpdateThreadMonitor once the registry data is in m_remoteLoggerData. When no settings can
 * be found, a logger falls back to the emergency start-log setup.
 */
package com.sydalia.shared.util.logger;

import com.javelin.util.logging.Handler;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Loads and updates loggers configurations both from registry and local files.
 */
public class LoggerUpdate implements Runnable
{
    /**
     * Fallback server name used when SiteConfigParms cannot supply the local name.
     */
    public static final String LOCAL_SERVER = "local";
    /**
     * When this system property equals "true" in any letter case, every logger is forced to use
     * the local file settings.
     */
    public static final String USE_LOCAL_PROPERTY = "logging.uselocal";

    private static final String REGISTRY_CONST = "consts";
    
    public static final String CACHE_LOGGER_BACKUP_FILE="infra/logger/logger.backup";
    private static final String CACHE_TMP_FILE = CommunicationRootFolder.getRootFolder()+"/"+CACHE_LOGGER_BACKUP_FILE;
    private static final String CACHE_CONST_TMP_FILE = CommunicationRootFolder.getRootFolder()+"/infra/logger/consts.backup";
    private static final String LOCAL_LOGGER_FILE_PATH = "%r/infra/logger/logger.xml";
    private static final String START_LOG_FILE_NAME = "precise.start";

    /**
     * Replaced with a fresh table, rather than cleared, each time updateLoggers reloads, so
     * readers holding the old reference keep a consistent copy.
     */
    public static volatile Hashtable<String,Level> m_loggerMinLevels = new Hashtable<String,Level>();


    /**
     * Non-null from the first start until relauchRegistryThread clears it, so a finished thread
     * still blocks a new start until then.
     */
    private static volatile Thread m_logUpdateThread = null;
    private static volatile Object m_logUpdateThreadMonitor = new Object();
    /**
     * Set in loadLocalData's finally block even when reading fails, so the local files are read
     * once. Only updateLoggers(true) clears it again, for loggers loaded from local.
     */
    private static volatile boolean m_updateLocalFinished = false;
    private static volatile Element m_remoteLoggerData = null;
    private static volatile Element m_localLoggerData = null;
    private static volatile String  m_localServerName = null;



	/**
	 * Starts the registry thread only if none has been started, then blocks for at most 5 s or
	 * until run calls notifyAll, whichever comes first. If the thread already exists it returns at
	 * once without waiting.
	 */
	private void loadRemoteData() throws PssInternalException
    {
        if (m_logUpdateThread != null)
            return;

        startUpdateThread();

        synchronized(m_logUpdateThreadMonitor)
        {
            try
            {
                // wait 5,000 ms for logger thread to end its work
                m_logUpdateThreadMonitor.wait(5000);
            }
            catch(Exception e) {}
        }
    }

    /**
     * Synchronized on the class, so two concurrent callers cannot both see null and start two
     * threads.
     */
    public static synchronized void startUpdateThread()
    {
        if (m_logUpdateThread == null)
        {
            LoggerUpdate logUpdate = new LoggerUpdate();
            m_logUpdateThread = new Thread(logUpdate,"logger_init_thread");
            m_logUpdateThread.setDaemon(true);
            m_logUpdateThread.start();
        }
    }

    /**
     * Clears the thread reference only when the previous thread has ended, so the next
     * startUpdateThread or loadRemoteData call starts a new fetch. A running thread is left alone.
     */
    public static final void relauchRegistryThread()
    {
        if (m_logUpdateThread!=null && m_logUpdateThread.isAlive())
            return;

        m_logUpdateThread = null;
    }

    /**
     * Fetches the loggers subtree of the registry settings, passing CACHE_TMP_FILE to the request
     * builder, and returns its "loggers" child.
     */
    private synchronized Element getRegistryData() throws PssInternalException, PssInternalException
    {
        RegistryRequestBuilder reg = new RegistryRequestBuilder(CACHE_TMP_FILE, false);
        reg.addGet(1, "/registry/products/infrastructure/logger/settings/loggers/");
        RegistryResponseHandler regResp = reg.sendRequestToFocal();
        return regResp.getResponse(1).getChild("loggers");
    }

    /**
     *  Goes over all loggers in the system and updates them. <br>
     *
     *  If reloadData is set, the loggers are reset and the minimum levels are cleared first.
     */
    public void updateLoggers(boolean reloadData)
    {
        // A reset clears every PssLogger. If any of them was loaded from local, the local files
        // are marked for rereading so the second pass applies fresh local data.
        if (reloadData)
        {
            Enumeration e  = com.javelin.util.logging.LogManager.getLogManager().getLoggerNames();

	        while(e.hasMoreElements())
            {
                String loggerName = (String)e.nextElement();
                com.javelin.util.logging.Logger logger = PssLogger.getLogger(loggerName);

                if ((logger instanceof PssLogger))
                {
                	PssLogger pssLogger = (PssLogger)logger;
                	
                	if (pssLogger.isLoadedFromLocal())
                	  m_updateLocalFinished = false;
                	  
                	pssLogger.reset();
                }
            }
            m_loggerMinLevels = new Hashtable<String,Level>();
        }

        // Second pass: the loggers already exist, so getUpdatedLogger skips the product-data setup
        // and only reapplies local or remote settings, keeping each logger's own local flag.
        Enumeration e  = com.javelin.util.logging.LogManager.getLogManager().getLoggerNames();

        while(e.hasMoreElements())
        {
            String loggerName = (String)e.nextElement();

            com.javelin.util.logging.Logger logger = PssLogger.getLogger(loggerName);

            if ((logger instanceof PssLogger))
            {
                PssLogger pssLogger = (PssLogger)logger;
                getUpdatedLogger(loggerName,null,null,null,null,null,false, null, pssLogger.isLoadedFromLocal(), null);
            }
        }
    }
    
    /**
     * Resolved once and cached. If SiteConfigParms throws, "local" is cached and never retried.
     */
    private String getLocalServerName() {
    	if (m_localServerName ==null) {
    		try {
    			m_localServerName =  new SiteConfigParms().getLocalName();
    		} catch (Exception e) {
    			m_localServerName = LOCAL_SERVER;
    		}
    	}
    	return m_localServerName;
    }

    /**
    * if isloggerLocal, or local data is loaded and no remote data   ==> local attributes
    * if not isloggerLocal and remote data is loaded                 ==> remote attributes
    */
    public Logger getUpdatedLogger(String loggerName, String serverName, String productCode, String installationCode , String instanceName, String technologyCode, boolean useSubFoldersPerInstance, String loggerAlias, boolean isloggerLocal, InstanceNameTranslator insnameTrans)
    {
        PssLogger logger = null;
        String localProperty = System.getProperty(LoggerUpdate.USE_LOCAL_PROPERTY);

        // The system property overrides the caller's isloggerLocal argument, but only toward
        // local.
        if (localProperty != null && EnhancedString.upper(localProperty).equals("TRUE"))
            isloggerLocal = true;

        loadLocalData();

        // Checked before PssLogger.getLogger, so product data, alias, local flag and translator
        // are set only when the name was not yet registered with the LogManager.
        boolean isLoggerExist = isLoggerExist(loggerName);
        logger = (PssLogger) PssLogger.getLogger(loggerName);

        if (!isLoggerExist)
        {
            if(serverName==null) serverName = getLocalServerName()  ;

            logger.setProductDataHolder( serverName , getLocalServerName(),
                                                                 productCode, installationCode ,
                                                                 instanceName, technologyCode);

            logger.setUseSubFoldersPerInstance(useSubFoldersPerInstance);
            logger.setLoggerAlias(loggerAlias);
            logger.setLoadedFromLocal(isloggerLocal);
            logger.setInstanceTranslater(insnameTrans);
        }
        
        // Local settings apply first, so a remote logger still gets local values when the registry
        // has not answered yet. They are overwritten below once remote data exists.
        if (isloggerLocal || (m_localLoggerData != null && m_remoteLoggerData == null)) 
            logger.update(getLoggerBranch(m_localLoggerData,loggerName));

        if (!isloggerLocal)
        {
        	try {
        		// For remote loggers this may block up to 5 s on the first call. Later calls
        		// return immediately because the thread reference is already set.
        		loadRemoteData();
        	} catch (PssInternalException pe) {
        		getEmergencyProjectLogger("com.sydalia.logger.Emergency").log(Level.SEVERE,
                		                                                     "-1", 
        		                                                             "Logger initialization failed", 
        		                                                             new Object[] {LoggerOperations.loggerNameTranslate(null,LOCAL_LOGGER_FILE_PATH,null,null,null,null,null,null,false,null)}, 
        		                                                             pe);        	}
        }


        // Remote data wins for non-local loggers. With neither remote nor local data, the logger
        // is rebuilt as an emergency logger writing to the start log.
        if (!isloggerLocal && m_remoteLoggerData != null)
        {
            logger.update(getLoggerBranch(m_remoteLoggerData,loggerName));
        }
        else if (m_localLoggerData==null)
            getEmergencyProjectLogger(loggerName);

        return (Logger)logger;
    }

    /**
     * Chooses the settings element for a logger: an exact child name first, then the longest child
     * name that is a prefix of the logger name, then "default-java". Example: for "com.a.b.C" with
     * children "com.a" and "com.a.b", "com.a" is taken first, then replaced by "com.a.b", because
     * "com.a" does not start with "com.a.b". The reverse order keeps "com.a.b". Returns null when
     * loggerProperty is null.
     */
    private Element getLoggerBranch(Element loggerProperty, String loggerName)
    {
        if (loggerProperty == null) return null;

        Element elTmp = loggerProperty.getChild(loggerName);
        
        if (elTmp == null)
        {
            String prefixName = null;

            for (Iterator I = loggerProperty.getChildren().iterator(); I.hasNext();)
            {
                Element elPrefixFound = (Element) I.next();
                // A plain string prefix test, so a child named "com.a" also matches a logger named
                // "com.ab".
                if (loggerName.startsWith(elPrefixFound.getName()))
                {
                    if ((prefixName == null) || (!prefixName.startsWith(elPrefixFound.getName())))
                    {
                        prefixName = elPrefixFound.getName();
                        elTmp = elPrefixFound;
                    }
                }
            }
        }

        if (elTmp == null)
            elTmp = loggerProperty.getChild("default-java");

        return elTmp;
    }

    /**
     * Linear scan of all registered logger names with exact, case-sensitive comparison.
     */
    private boolean isLoggerExist(String name)
    {
        Enumeration e  = com.javelin.util.logging.LogManager.getLogManager().getLoggerNames();

        while(e.hasMoreElements())
        {
               String strTmp = (String)e.nextElement();

            if (name.equals(strTmp))
                return true;
        }

        return false;
    }

    private void loadLocalData()
    {
        if (m_updateLocalFinished)  return;

        try
        {
            // m_localLoggerData is assigned before consts.xml is read, so it stays set even if
            // reading the constants fails afterwards.
            m_localLoggerData  = new XmlBuilder(LoggerOperations.loggerNameTranslate(null,LOCAL_LOGGER_FILE_PATH,null,null,null,null,null,null,false,null)).getRoot();
            Element localConstsData =null;
            localConstsData = new XmlBuilder(LoggerOperations.loggerNameTranslate(null,"%r/infra/logger/consts.xml",null,null,null,null,null,null,false,null)).getRoot();
                        
            fillTranslatorConsts(localConstsData);
        }
        catch (Exception e)
        {
        	getEmergencyProjectLogger("com.sydalia.logger.Emergency").log(Level.SEVERE,
                                                                         "-1", 
        			                                                     "Local logger initialization error", 
        			                                                     new Object[] {LoggerOperations.loggerNameTranslate(null,LOCAL_LOGGER_FILE_PATH,null,null,null,null,null,null,false,null)}, 
        			                                                     e);
            // Reports the failure through the emergency logger rather than throwing, so callers go
            // on with whatever data is loaded.
            return;
        }

        finally
        {
            m_updateLocalFinished = true;

        }
    }
    
    /**
     * Copies each child of "product-name" and of "expand-string" into the shared translator
     * constants, keyed by element name with trimmed text. A later entry with the same name
     * overwrites an earlier one. A missing section or a null root throws, which run catches and
     * retries.
     */
    private void fillTranslatorConsts(Element root)
    {
        for(java.util.Iterator i = root.getChild("product-name").getChildren().iterator(); i.hasNext();)
        {
            Element elConst = (Element)i.next();
            LogResourceTranslator.m_consts.put(elConst.getName(), elConst.getTextTrim());            
        }
        for(java.util.Iterator i = root.getChild("expand-string").getChildren().iterator(); i.hasNext();)
        {
            Element elConst = (Element)i.next();
            LogResourceTranslator.m_consts.put(elConst.getName(), elConst.getTextTrim());            
        }
    }
    
    /**
     * Same pattern as getRegistryData, but for the consts subtree, with its own cache file and
     * 30000 passed as the request wait.
     */
    private static Element getConstantsFromRegistry() throws PssInternalException
    {
        RegistryRequestBuilder reg = new RegistryRequestBuilder(CACHE_CONST_TMP_FILE, false);
        reg.addGet(1, "/registry/products/infrastructure/logger/settings/consts");
        RegistryResponseHandler regResp = reg.sendRequestToFocal(30000);
        return regResp.getResponse(1).getChild(REGISTRY_CONST);
    }
    
    /**
     * Strips all existing handlers and sends CONFIG-level output through a duplicate-message
     * filter to a single file handler. The file path comes from loggerNameTranslate, given the
     * start log name and the "%r/logs/%l.log" pattern. If creating the handler fails, the logger
     * is left with no handler.
     */
    private static Logger getEmergencyProjectLogger(String loggerName)
    {
        com.javelin.util.logging.Logger logger = PssLogger.getLogger(loggerName);
        logger.setLevel(Level.CONFIG);
        logger.setFilter(new DuplicateErrorMessageFilter());
        ((PssLogger)logger).removeAllHandlers();
        Handler handler = null;
        try
        {
        	handler = LoggerOperations.createFileHandler(LoggerOperations.loggerNameTranslate(START_LOG_FILE_NAME,"%r/logs/%l.log",null,null,null,null,null,null,false,null),Level.CONFIG);
        	handler.setFormatter(new LogFormatter());
            logger.addHandler(handler);
        }
        catch (IOException e)
        {
            PssInternalException.printMessageStackTrace(e);
        }

        return (Logger)logger;
    }


    /**
     * Refresh lookup loggers data from registry
     */
    public void run()
    {
        // Retries for one hour (3,600,000 ms). The pause grows by 1 s after each failure: 1 s, 2
        // s, 3 s and so on, so n failures sleep n(n+1)/2 seconds in total.
        long endTime = System.currentTimeMillis() + 3600000L;
        
        long sleepTime = 1000; 

        while (true)
        {
            try
            {
            	// Remote data is published before the constants are filled. If the constants step
            	// fails, the loop retries both, and m_remoteLoggerData is already visible to
            	// callers in the meantime.
            	m_remoteLoggerData = getRegistryData();
            	fillTranslatorConsts(getConstantsFromRegistry());
   
                // apply the registry settings to all existing loggers
                updateLoggers(false);

                // notify loader, it can continue
                synchronized (m_logUpdateThreadMonitor)
                {
                    // Wakes every caller blocked in loadRemoteData. On the failure path no notify
                    // is sent, and waiters simply time out after 5 s.
                    m_logUpdateThreadMonitor.notifyAll();
                }

                // we succeeded. we need to get out of loop
                return;
            }
            catch (Exception e)
            {
            	// Gives up only after a failure past the deadline. The last attempt may therefore
            	// start shortly before the hour ends.
            	if (System.currentTimeMillis() > endTime) {
            		System.err.println("Loger initialization failed.");
            		PssInternalException.printMessageStackTrace(e);
            		return;
            	}
            	
            	EnhancedTime.sleep(sleepTime);
            	         
            	sleepTime += 1000;
            }
        }
    }
}
