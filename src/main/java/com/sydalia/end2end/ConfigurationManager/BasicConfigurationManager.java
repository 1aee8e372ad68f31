/*
 * Process-wide singleton that resolves the local server name and installation root and owns the
 * instances manager and an optional specific configuration manager, both built by factories given
 * at startup. setStartupProperties must be called once first; getConfManagerInstance then creates
 * and initializes the shared instance on first use, and reload builds a replacement, publishes it
 * and marks the old one invalid. Factories, load criteria, backup directory, collector context and
 * the local server name are static and shared by every instance, including the one built by
 * reload. Remote mode, fixed when the class loads, switches name and root lookup to the local
 * host.
 */
package com.sydalia.end2end.ConfigurationManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.db.Server;

import java.io.File;
import java.io.IOException;

public class BasicConfigurationManager
{
	private final static String LOCAL_SERVER_BACKUP_FILE_NAME = "local_server.txt";
	private final static String LOCAL_I3ROOT_BACKUP_FILE_NAME = "local_i3root.txt"; 
	
	
	//------------------------------------------------
	//Signlton Class
	//------------------------------------------------
	
	private static BasicConfigurationManager me = null; 
	
	/**
	 * Null falls back to a logger named after the class in setLogger.
	 */
	private static String loggerName;
		
	AppLogger logger = null;
	
	private boolean bValid = false;
	
	/**
	 * Static, so once resolved it is reused by every later init and reload without querying again;
	 * the root below is per instance and is resolved anew on each init.
	 */
	private static String sLocalServerName = null;
	
	private String sLocalI3Root = null;
	
	private static int collectorContext;
	
	private boolean hasNonUpgradedServers;
	
	private static String backupDir = null;
	
	/**
	 * Set by the mere presence of the system property, whatever its value, and read only once when
	 * the class loads.
	 */
	private static boolean isRemoteMode = (System.getProperty("PRECISE_SSL_FOLDER")) != null;
	
	private static InstancesManagerFactoryInterface instancesManagerFactory;
	
	private AbstractInstancesManager<? extends AbstractInstanceInfo> instancesManager;
	
	private static ConfigurationManagerFactoryInterface specificConfManagerFactory;
	
	private SpecificConfigurationManagerInterface specificConfManager;
	
	private static InstancesLoadCriteria instancesLoadCriteria;
	
	protected  BasicConfigurationManager()
	{
	}
	
	private static boolean isMetaDataSet = false;
	
	public static void setStartupProperties(InstancesManagerFactoryInterface instManagerFactory, 
			ConfigurationManagerFactoryInterface confManagerFactory, InstancesLoadCriteria instLoadCriteria, 
			String backupDirecroty, String loggerName)
	{
		// Uses collector context 0.
		setStartupProperties(instManagerFactory, confManagerFactory, instLoadCriteria, 0, backupDirecroty,loggerName);
	}
	
	public static void setStartupProperties(InstancesManagerFactoryInterface instManagerFactory, 
			ConfigurationManagerFactoryInterface confManagerFactory, InstancesLoadCriteria instLoadCriteria, 
			int colContext, String backupDirecroty, String loggerName)
	{
		// The first call wins; later calls return silently, so factories and criteria cannot be
		// replaced this way.
		if (isMetaDataSet)
			return;
		
		instancesManagerFactory = instManagerFactory;
		specificConfManagerFactory = confManagerFactory;
		instancesLoadCriteria = instLoadCriteria;
		backupDir = backupDirecroty;
		collectorContext = colContext;
		BasicConfigurationManager.loggerName = loggerName;
		isMetaDataSet = true;
	}
	
	/**
	 * Synchronized so concurrent first callers share one initialization; if init throws, the next
	 * call retries from scratch.
	 */
	public static synchronized  BasicConfigurationManager getConfManagerInstance() throws Exception
	{
		if (!isMetaDataSet)
			throw new Exception("must call setStartupProperties before calling getConfManagerInstance");
		
		if (me == null) 
		{      
			// Set before init, whose managers fetch it back; cleared again if init throws.
			me = new BasicConfigurationManager();
			try
			{
				me.init();
			}
			catch (Exception ex)
			{
				me = null;
				throw ex;
			}
			me.logger.config("configuration manager started with instances: " + me.getInstancesAsString());
		}
		return me;
	}
	
	private void createSpecificConfManager() throws Exception
	{
		if (specificConfManagerFactory != null)
		{
			// Created before the instances manager, with this object as its parent.
			specificConfManager = specificConfManagerFactory.getNewInstance(this);
			specificConfManager.init();
		}
		else
		{
			logger.config("no specific conf manager factory was provided");
		}
	}
	
	private void createInstancesManager() throws Exception
	{
		if (instancesManagerFactory != null)
			instancesManager = instancesManagerFactory.getNewInstance(this);
		else
			logger.config("no instances manager factory was provided");
	}
	
	/**
	 * The replacement is fully initialized before being published, so if init throws, me still
	 * points at the old manager; holders of the old one can detect the swap through isValid.
	 */
	public static synchronized void reload() throws Exception
	{
		BasicConfigurationManager newInstance = new BasicConfigurationManager();
		BasicConfigurationManager oldInstance = me;
		
		newInstance.setCollectorContext(oldInstance.getCollectorContext());
		
		newInstance.init();
		
		me = newInstance;
		
		// Skipped if no instances manager factory was provided, because instances() is then null.
		if (oldInstance.instances() != null && !oldInstance.instances().isSameInstanceIDs(me.instances()))
			me.logger.config("instances after reload: " + me.getInstancesAsString());
		
		oldInstance.setValid(false);
	}
	
	public String getInstancesAsString()
	{
		// Returns "none" when there is no manager or no IDs, otherwise the ID list text such as
		// "[3, 7]".
		if ((me.instances() == null) || (me.instances().getInstancesIDs()) == null)
			return "none";
		
		return me.instances().getInstancesIDs().toString();
	}
	
	public AbstractInstancesManager instances()
	{
		return instancesManager;
	}
	
	private void setSpecificConfManagerValid(boolean status)
	{
		if (specificConfManager != null)
			specificConfManager.setValid(status);
	}
	
	private void setValid(boolean status)
	{
		bValid = status;
		setSpecificConfManagerValid(status);
	}
	
	private boolean isSpecificConfManagerValid()
	{
		if (specificConfManager != null)
			return specificConfManager.isValid();
		
		return true;
	}

	public boolean isValid()
	{
		// Valid only while this object's flag is set and any specific manager also reports valid;
		// without one, the flag alone decides.
		return bValid && isSpecificConfManagerValid();
	}
	
	/**
	 * Order matters: the logger comes first, the backup directory must exist before name lookup
	 * writes backup files, lookup failures only warn, and load criteria are applied before load.
	 * Returns the resulting validity.
	 */
	private boolean init() throws Exception
	{
		setLogger();
		
		if (backupDir != null)
			E2EUtils.createDirIfNotExist(backupDir);
		
		try
		{
			sLocalServerName = getLocalServerName();
			sLocalI3Root = getLocalI3Root();
		}
		catch (Exception ex)
		{
			logger.warning(ex);
		}
		
		
		
		createSpecificConfManager();
		
		//create and load instances
		createInstancesManager();
		
		if (instancesManager != null)
		{
			instancesManager.setLoadCriteria(instancesLoadCriteria);
			instancesManager.load();
		}
		
		setValid(true);
		
		return isValid();
	}
	
	/**
	 * Resolution order: host name in remote mode, else the cached static value, else site
	 * configuration (also written to the backup file), else the first line of the backup file. A
	 * site configuration failure is only printed, so the result can be null.
	 */
	public static String getLocalServerName() throws IOException
	{
		if (isRemoteMode())
			return IpUtil.getLocalHostName();
		
		String backupFileName = null;
		
		if (backupDir != null)
			backupFileName = backupDir + File.separator + LOCAL_SERVER_BACKUP_FILE_NAME;
		
		if (sLocalServerName == null)
		{
			try
			{
				sLocalServerName = new SiteConfigParms().getLocalName();
				
				if (backupFileName != null)
					E2EUtils.createFileWithContent(backupFileName, sLocalServerName);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		if (sLocalServerName == null && backupFileName != null)
			sLocalServerName = E2EUtils.readFileLine(backupFileName);
		
		return sLocalServerName;
	}
	
	public String getLocalI3Root() throws IOException
	{
		if (isRemoteMode())
			return System.getProperty("user.dir");
		
		String backupFileName = null;
		
		if (backupDir != null)
			backupFileName = backupDir + File.separator + LOCAL_I3ROOT_BACKUP_FILE_NAME;
		
		if (sLocalI3Root == null)
		{
			try
			{
				// Depends on the server name resolved first in init.
				sLocalI3Root = new Server(sLocalServerName).getInstallationFolder();
				if (backupFileName != null)
					E2EUtils.createFileWithContent(backupFileName, sLocalI3Root);
				
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
		}
		
		if (sLocalI3Root == null && backupFileName != null)
			try
			{
				sLocalI3Root = E2EUtils.readFileLine(backupFileName);
			}
			catch (IOException ex)
			{
				logger.severe(ex);
			}
		
		// The working directory is the last fallback, so outside remote mode this returns non-null
		// unless the property is unset.
		if (sLocalI3Root == null)
			sLocalI3Root = System.getProperty("user.dir");
		
		return sLocalI3Root;
	}
	
	public void setLogger()
	{
		if (loggerName != null)
			logger = new AppLogger(loggerName);
		else
			logger = new AppLogger(getClass());
	}
	
	public AppLogger getLogger()
	{
		return logger;
	}
	
	public SpecificConfigurationManagerInterface getSpecificConfManager()
	{
		return specificConfManager;
	}
	
	public int getCollectorContext()
	{
		return collectorContext;
	}
	
	public static int getContext()
	{
		return collectorContext;
	}
	
	/**
	 * Writes the static field, so getContext changes for every caller.
	 */
	public void setCollectorContext(int collectorContext)
	{
		BasicConfigurationManager.collectorContext = collectorContext;
	}
	
	public boolean hasNonUpgradedServers()
	{
		return hasNonUpgradedServers;
	}
	
	public static String getBackupDir()
	{
		return backupDir;
	}
	
	public static boolean isRemoteMode()
	{
		return isRemoteMode;
	}
}
