/*
 * Loads the auto-discovery settings from the adConfiguration XML file once and serves them through
 * getters. getADConfig creates the shared instance on its first call, and the constructor runs
 * loadConfiguration. That method reads the root's sessions, queries, threadPoolExecutor, topology,
 * manage, detection and DB sections and stores each value in an instance field, passing a default
 * for every key. Folder getters take a host name and resolve their stored template through
 * ConfigUtils at call time rather than at load. The sudo flag is the only setting with a setter,
 * and changing it changes the shared instance for every caller.
 */
package com.sydalia.autodiscovery;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.ADRuntimeException;
import com.sydalia.autodiscovery.shared.ConfigurationException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.ConfigUtils;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Element;

/**
 * Holds one snapshot of the configuration in instance fields, so an object built with the public
 * constructor reads the file again and is independent of the one getADConfig shares.
 */
public class ADConfig {

	/**
	 * Shared instance handed out by getADConfig; it stays null until a load succeeds.
	 */
	private static ADConfig m_adConfig = null;

	private String m_i3ListenerSessionIsConnectedMsgCode;

	private String m_i3ListenerSessionIsConnectedReply;

	private long m_i3ListenerSessionTimeout;

	private String m_i3ListenerSessionI3Encoding;

	private long m_queriesTimeout;

	private long m_threadPoolExecuterTaskTimeout;

	private int m_numberOfThreads;

	private int m_topologyLegacyResultsCacheSize;

	private String m_sessionConfigurationFile;

	private String m_sessionConfigurationRegistry;

	private String m_infraSessionUnixRemoteInjectionFolder;

	private String m_unixRemoteInjectionFolderToClean;

	private String m_infraSessionWindowsRemoteInjectionFolder;

	private String m_windowsRemoteInjectionFolderToClean;

	private boolean m_infraSessionCleanupRemoteInjectionFolder;

	private long m_infraSessionTimeout;

	private String m_ADVersion;

	private int m_detectionFailuresToSave;

	private int m_detectionPartialFailuresToSave;

	private int m_maxSessionPoolSize;

	private long m_poolCleanerInterval;

	/**
	 * Read with getIntValue and widened, so the configured value must fit in an int.
	 */
	private long m_idleSessionTimeout;

	private int m_genericElementCacheSize;

	/**
	 * Only field with a setter; its value can differ from the file after setUseSudo.
	 */
	private boolean m_useSudo;

	private String m_hibernateLogLevel;

	/**
	 * Name passed to I3Util.getConfigXMLRootElement and quoted in every load-error message.
	 */
	public static final String CONFIG_FILENAME = "adConfiguration";

	// ENTRIES

	public static final String ENTRY_SESSSIONS = "sessions";

	public static final String ENTRY_SESSSIONS_I3LISTENERSESSION = "I3ListenerSession";

	public static final String ENTRY_I3LISTENERSESSION_ISCONNECTEDMSGCODE = "isConnectedMsgCode";

	public static final String ENTRY_I3LISTENERSESSION_ISCONNECTEDREPLY = "isConnectedReply";

	/**
	 * The key "timeout" is shared with the InfraSessionWrapper and queries sections; each value is
	 * told apart only by the parent element it is read from.
	 */
	public static final String ENTRY_I3LISTENERSESSION_TIMEOUT = "timeout";

	public static final String ENTRY_I3LISTENERSESSION_I3ENCODING = "i3Encoding";

	public static final String ENTRY_SESSIONS_INFRASESSIONWRAPPER = "InfraSessionWrapper";

	public static final String ENTRY_INFRASESSIONWRAPPER_WINDOWS_REMOTE_INJECTION_FOLDER = "windowsRemoteInjectionFolder";

	public static final String ENTRY_INFRASESSIONWRAPPER_UNIX_REMOTE_INJECTION_FOLDER = "unixRemoteInjectionFolder";

	public static final String ENTRY_UNIX_REMOTE_INJECTION_FOLDER_TO_CLEAN = "unixRemoteInjectionFolderToClean";

	public static final String ENTRY_WINDOWS_REMOTE_INJECTION_FOLDER_TO_CLEAN = "windowsRemoteInjectionFolderToClean";

	public static final String ENTRY_INFRASESSIONWRAPPER_CLEANUP_INJECION_FOLDER = "cleanupRemoteInjectionFolder";

	public static final String ENTRY_INFRASESSIONWRAPPER_TIMEOUT = "timeout";

	public static final String ENTRY_SESSION_POOL = "sessionPool";

	public static final String ENTRY_MAX_SESSION_POOL_SIZE = "maxSessionPoolSize";

	public static final String ENTRY_POOL_CLEANER_INTERVAL = "poolCleanerInterval";

	public static final String ENTRY_IDLE_SESSION_TIMEOUT = "idleSessionTimeout";

	public static final String ENTRY_SESSIONS_SESSIONCONFIGURATIONFILE = "sesssionConfigurationFile";

	public static final String ENTRY_SESSIONS_SESSIONCONFIGURATIONREGISTRY = "sesssionConfigurationRegistry";

	public static final String ENTRY_QUERIES = "queries";

	public static final String ENTRY_QUERIES_TIMEOUT = "timeout";

	public static final String ENTRY_THREADPOOLEXECUTOR = "threadPoolExecutor";

	public static final String ENTRY_THREADPOOLEXECUTOR_TIMEOUT = "taskTimeout";

	public static final String ENTRY_THREADPOOLEXECUTOR_THREADSNUMBER = "numberOfThreads";

	public static final String ENTRY_TOPOLOGY = "topology";

	public static final String ENTRY_TOPOLOGY_LEGACY = "legacyResultsCacheSize";

	public static final String ENTRY_MANAGE = "manage";

	public static final String ENTRY_MANAGE_AD_VERSION = "autoDiscoveryVersion";

	public static final String ENTRY_MANAGE_DETECTION_FAUILURES_TO_SAVE = "detectionFailuresToSave";
	
	public static final String ENTRY_MANAGE_DETECTION_PARTIAL_FAUILURES_TO_SAVE = "detectionPartialFailuresToSave";

	public static final String ENTRY_DETECTION = "detection";

	public static final String ENTRY_GENERIC_ELEMENT_CACHE_SIZE = "genericElementCacheSize";
	
	public static final String ENTRY_USE_SUDO = "useSudo";
	
	public static final String ENTRY_DB = "DB";
	
	/**
	 * Unlike the other keys this one is private, and it is read only from the DB element.
	 */
	private static final String ENTRY_HIBERNATE_LOG_LEVEL = "hibernateLogLevel";

    public ADConfig() throws ADException {
    	
        loadConfiguration();

    }

    /**
     * Lazily creates the shared instance, synchronized so concurrent first calls load the file
     * once. A failed load throws the unchecked ADRuntimeException and leaves m_adConfig null, so
     * the next call tries to load again instead of returning a half-built object.
     */
    public static synchronized ADConfig getADConfig() throws ADRuntimeException {

    	if(m_adConfig == null) {
    		
    		try {
    			
    			m_adConfig = new ADConfig();
    			
    		} catch (ADException e) {
    			
			  // Wraps the checked ADException so callers need not declare it; the cause still
			  // carries the logged code 1005005.
			  throw new ADRuntimeException(1, "Unable to load file " + CONFIG_FILENAME, e);
    			
			}
    		
    	}

    	// Every successful call returns the same object, so values read once stay fixed apart from
    	// the sudo flag.
    	return(m_adConfig);
    	
    }
    
    /**
     * Reads each section in turn into the fields. A ConfigurationException from any read is logged
     * at SEVERE and rethrown as ADException with REGISTRY_PROBLEM, so the constructor fails and
     * getADConfig never stores a partly filled instance.
     */
    private void loadConfiguration() throws ADException {

        try {

        	Element discoveryRootElement = I3Util.getConfigXMLRootElement(CONFIG_FILENAME);

        	// The root and sessions elements must be present, because getChild is called on them
        	// directly; JDOM's getChild returns null for a missing child.
        	Element sessionsElement = discoveryRootElement.getChild(ENTRY_SESSSIONS);

        	// Section elements fetched this way may be null when absent and are handed to
        	// ConfigUtils as they are, together with the default for each key.
        	Element sessionI3ListenerElement = sessionsElement.getChild(ENTRY_SESSSIONS_I3LISTENERSESSION);

        	m_i3ListenerSessionIsConnectedMsgCode = ConfigUtils.getStringValue(sessionI3ListenerElement, ENTRY_I3LISTENERSESSION_ISCONNECTEDMSGCODE, "in-ping-pong");

        	m_i3ListenerSessionIsConnectedReply = ConfigUtils.getStringValue(sessionI3ListenerElement, ENTRY_I3LISTENERSESSION_ISCONNECTEDREPLY, "PONG");

        	m_i3ListenerSessionTimeout = ConfigUtils.getLongValue(sessionI3ListenerElement, ENTRY_I3LISTENERSESSION_TIMEOUT, 5000L);

        	m_i3ListenerSessionI3Encoding = ConfigUtils.getStringValue(sessionI3ListenerElement, ENTRY_I3LISTENERSESSION_I3ENCODING, "UTF-8");
        	
        	Element sessionInfraWrapperElement = sessionsElement.getChild(ENTRY_SESSIONS_INFRASESSIONWRAPPER);

        	// The Windows and Unix injection folder defaults embed a $localHostName token that the
        	// matching getters resolve per host; the ToClean defaults stop at the parent directory
        	// of those folders.
        	m_infraSessionWindowsRemoteInjectionFolder = ConfigUtils.getStringValue(sessionInfraWrapperElement, ENTRY_INFRASESSIONWRAPPER_WINDOWS_REMOTE_INJECTION_FOLDER, "c:\\tmp\\$localHostName");

        	m_infraSessionUnixRemoteInjectionFolder = ConfigUtils.getStringValue(sessionInfraWrapperElement, ENTRY_INFRASESSIONWRAPPER_UNIX_REMOTE_INJECTION_FOLDER, "/tmp/auto-discovery/$localHostName");

        	m_unixRemoteInjectionFolderToClean = ConfigUtils.getStringValue(sessionInfraWrapperElement, ENTRY_UNIX_REMOTE_INJECTION_FOLDER_TO_CLEAN, "/tmp/auto-discovery");

        	m_windowsRemoteInjectionFolderToClean = ConfigUtils.getStringValue(sessionInfraWrapperElement, ENTRY_WINDOWS_REMOTE_INJECTION_FOLDER_TO_CLEAN, "c:\\tmp");
        	
        	m_infraSessionCleanupRemoteInjectionFolder = ConfigUtils.getBooleanValue(sessionInfraWrapperElement, ENTRY_INFRASESSIONWRAPPER_CLEANUP_INJECION_FOLDER, true);

        	// Same key name as the I3ListenerSession timeout, read here from InfraSessionWrapper
        	// with default 120000.
        	m_infraSessionTimeout = ConfigUtils.getLongValue(sessionInfraWrapperElement, ENTRY_INFRASESSIONWRAPPER_TIMEOUT, 120000L);

        	Element sessionPoolElement = sessionsElement.getChild(ENTRY_SESSION_POOL);

        	m_maxSessionPoolSize = ConfigUtils.getIntValue(sessionPoolElement, ENTRY_MAX_SESSION_POOL_SIZE, 50);
        	
        	// Both pool timings are read with getIntValue and widened into long fields, so
        	// configured values must fit in an int; the default 5 * 60 * 1000 is 300000.
        	m_idleSessionTimeout =  ConfigUtils.getIntValue(sessionPoolElement, ENTRY_IDLE_SESSION_TIMEOUT, 5 * 60 * 1000);
        	
        	m_poolCleanerInterval = ConfigUtils.getIntValue(sessionPoolElement, ENTRY_POOL_CLEANER_INTERVAL, 5 * 60 * 1000);

        	// These two keys sit directly under sessions, not inside a sub-element like the
        	// entries above.
        	m_sessionConfigurationFile = ConfigUtils.getStringValue(sessionsElement, ENTRY_SESSIONS_SESSIONCONFIGURATIONFILE, "./products/i3fp/registry/auto-discovery/resources/sessionConfiguration.xml");

        	m_sessionConfigurationRegistry = ConfigUtils.getStringValue(sessionsElement, ENTRY_SESSIONS_SESSIONCONFIGURATIONREGISTRY, "registry/products/auto-discovery/sessionConfiguration.xml");

        	// Unlike sessions, the remaining sections are only passed to ConfigUtils, not
        	// dereferenced here.
        	Element queriesElement = discoveryRootElement.getChild(ENTRY_QUERIES);

        	m_queriesTimeout = ConfigUtils.getLongValue(queriesElement, ENTRY_QUERIES_TIMEOUT, 20001L);

        	Element threadPoolExecutorElement = discoveryRootElement.getChild(ENTRY_THREADPOOLEXECUTOR);

        	m_threadPoolExecuterTaskTimeout = ConfigUtils.getLongValue(threadPoolExecutorElement, ENTRY_THREADPOOLEXECUTOR_TIMEOUT, 300001L);

        	m_numberOfThreads = ConfigUtils.getIntValue(threadPoolExecutorElement, ENTRY_THREADPOOLEXECUTOR_THREADSNUMBER, 3);

        	Element topologyElement = discoveryRootElement.getChild(ENTRY_TOPOLOGY);

        	m_topologyLegacyResultsCacheSize = ConfigUtils.getIntValue(topologyElement, ENTRY_TOPOLOGY_LEGACY, 5);

        	Element manageElement = discoveryRootElement.getChild(ENTRY_MANAGE);

        	m_ADVersion = ConfigUtils.getStringValue(manageElement, ENTRY_MANAGE_AD_VERSION, "AutoDiscovery V8.0");

        	m_detectionFailuresToSave = ConfigUtils.getIntValue(manageElement, ENTRY_MANAGE_DETECTION_FAUILURES_TO_SAVE, 10);

        	m_detectionPartialFailuresToSave = ConfigUtils.getIntValue(manageElement, ENTRY_MANAGE_DETECTION_PARTIAL_FAUILURES_TO_SAVE, 10);

        	Element detectionElement = discoveryRootElement.getChild(ENTRY_DETECTION);

        	m_genericElementCacheSize = ConfigUtils.getIntValue(detectionElement, ENTRY_GENERIC_ELEMENT_CACHE_SIZE, 10);

        	m_useSudo = ConfigUtils.getBooleanValue(detectionElement, ENTRY_USE_SUDO, false);
        	
        	Element dbElement = discoveryRootElement.getChild(ENTRY_DB);

        	// Stored as text, default "WARNING"; nothing in this method checks it against a level
        	// name.
        	m_hibernateLogLevel = ConfigUtils.getStringValue(dbElement, ENTRY_HIBERNATE_LOG_LEVEL, "WARNING");
           
        } catch (ConfigurationException e) {

            // Fills message 1005005 with the file name and a fixed reason; the same array goes to
            // the log and into the exception.
            Object[] params = {CONFIG_FILENAME,"Error loading the file from I3, or the FileSystem"};

            ADLogger.focalLogger.log(Level.SEVERE, "1005005", params, e);

            throw new ADException("1005005", params, ADException.REGISTRY_PROBLEM, e);
        }

    }

	public String getI3ListenerSessionIsConnectedMsgCode() {
		return m_i3ListenerSessionIsConnectedMsgCode;
	}

	public String getI3ListenerSessionIsConnectedReply() {
		return m_i3ListenerSessionIsConnectedReply;
	}

	public long getI3ListenerSessionTimeout() {
		return m_i3ListenerSessionTimeout;
	}

	public String getI3ListenerSessionI3Encoding() {
		return m_i3ListenerSessionI3Encoding;
	}

	/**
	 * Resolves the cleanup folder for the given host through ConfigUtils.replaceHostNameVariable
	 * on each call; the stored template stays unchanged, so the same instance serves every host.
	 */
	public String getUnixRemoteInjectionFolderToClean(String hostname) {

		String cleanupFolder = ConfigUtils.replaceHostNameVariable(m_unixRemoteInjectionFolderToClean, hostname);

		return(cleanupFolder);
	}

	/**
	 * Same per-call resolution for the Windows cleanup folder, whose default "c:\tmp" holds no
	 * host token.
	 */
	public String getWindowsRemoteInjectionFolderToClean(String hostname) {

		String cleanupFolder = ConfigUtils.replaceHostNameVariable(m_windowsRemoteInjectionFolderToClean, hostname);

		return(cleanupFolder);
	}

	/**
	 * Resolves the Unix injection folder template read at load time for one host, per call.
	 */
	public String getInfraSessionUnixRemoteInjectionFolder(String hostname) {

		String targetdir = ConfigUtils.replaceHostNameVariable(m_infraSessionUnixRemoteInjectionFolder, hostname);

		return targetdir;
	}

	/**
	 * Resolves the Windows injection folder template read at load time for one host, per call.
	 */
	public String getInfraSessionWindowsRemoteInjectionFolder(String hostname) {

		String targetdir = ConfigUtils.replaceHostNameVariable(m_infraSessionWindowsRemoteInjectionFolder, hostname);

		return targetdir;
	}

	public boolean getInfraSessionCleanupInjectionFolder() {
		return m_infraSessionCleanupRemoteInjectionFolder;
	}

	public long getInfraSessionTimeout() {
		return m_infraSessionTimeout;
	}

	public long getQueriesTimeout() {
		return m_queriesTimeout;
	}

	public long getThreadPoolExecuterTaskTimeout() {
		return m_threadPoolExecuterTaskTimeout;
	}

	public int getNumberOfThreads() {
		return m_numberOfThreads;
	}

	public int geTopologyLegacyResultsCacheSize() {
		return m_topologyLegacyResultsCacheSize;
	}

	public String getSessionConfigurationFile() {
		return m_sessionConfigurationFile;
	}

	public String getSessionConfigurationRegistry() {
		return m_sessionConfigurationRegistry;
	}

	public String getADVersion() {
		return m_ADVersion;
	}

	public int getDetectionFailuresToSave() {
		return m_detectionFailuresToSave;
	}

	public int getDetectionPartialFailuresToSave() {
		return m_detectionPartialFailuresToSave;
	}
	
	public int getGenericElementCacheSize() {
		return m_genericElementCacheSize;
	}
	
	public boolean getUseSudo() {
		return m_useSudo;
	}
	
	/**
	 * Changes the shared setting in place: because getADConfig hands out one instance, every later
	 * getUseSudo caller sees the new value. The configuration file is not rewritten, so a fresh
	 * instance reads the file value again.
	 */
	public void setUseSudo(boolean useSudo) {
		m_useSudo = useSudo;
	}

	public int getMaxSessionPoolSize() {
		return m_maxSessionPoolSize;
	}

	/**
	 * Returns the value read through getIntValue, widened to long.
	 */
	public long getPoolCleanerInterval() {
		return m_poolCleanerInterval;
	}

	/**
	 * Returns the value read through getIntValue, widened to long.
	 */
	public long getIdleSessionTimeout() {
		return m_idleSessionTimeout;
	}

	public String getHibernateLogLevel() {
		return m_hibernateLogLevel;
	}

}
