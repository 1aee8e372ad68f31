/*
 * Describes one monitored instance: the server it runs on, its name and numeric ID, an optional
 * cluster, and sorted sets of installation codes, application types and smart-link entries. It
 * also holds a Registry built from registry roots. Construction only fills identity fields, and
 * init must follow: it creates the logger through the subclass hook and then loads the registry
 * with it. setRegistryTree writes a subtree to the instance or cluster registry file, chosen by
 * whether a cluster name is set, and then reloads the registry. Instances order by ID alone.
 */
package com.sydalia.end2end.ConfigurationManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.Exceptions.RegistryException;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.Serializable;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Element;

public abstract class AbstractInstanceInfo implements Comparable<AbstractInstanceInfo>, Serializable
{
	protected String sServerName;
	protected String sInstanceName;
	protected long nInstanceID;
	protected String sClusterName;
	protected long nClusterID;
	protected long nClusterApptierID;
	
	/**
	 * TreeSets keep entries sorted and drop duplicates, so SmartLinkData elements must be mutually
	 * comparable or add throws ClassCastException.
	 */
	protected TreeSet<String> installationCodesSet;
	protected TreeSet<String> applicationTypesSet;
	protected TreeSet<SmartLinkData> smartLinkTypesSet;
	
	/**
	 * Transient, like the logger and parent manager, so after deserialization these are null until
	 * init runs again.
	 */
	protected transient Registry registry;
	
	protected transient AppLogger logger;
	protected transient BasicConfigurationManager parentConfManager;
	
	private static final long serialVersionUID = 1L;
	
	protected String[] sRegistryRoots;
	protected String registryBackupFileName;
	
	/**
	 * A null cluster name marks a standalone instance, which makes setRegistryTree use the
	 * instance registry path; nInstanceID stays 0 until setInstanceID is called.
	 */
	public AbstractInstanceInfo(String sServerName, String sInstanceName, String sClusterName, 
			long nClusterID, long nClusterApptierID, BasicConfigurationManager parentConfManager) throws Exception
	{
		this.sServerName = sServerName;
		this.sInstanceName = sInstanceName;
		this.sClusterName = sClusterName;
		this.nClusterID = nClusterID;
		this.nClusterApptierID = nClusterApptierID;
		this.parentConfManager = parentConfManager;
		
		installationCodesSet = new TreeSet<String>();
		applicationTypesSet = new TreeSet<String>();	
		smartLinkTypesSet = new TreeSet<SmartLinkData>();
	}
	
	public AbstractInstanceInfo(String sServerName, String sInstanceName, BasicConfigurationManager parentConfManager) throws Exception
	{
		this(sServerName, sInstanceName, null, 0, 0, parentConfManager);
	}
	
	/**
	 * setLogger must run before loadRegistry, which logs through the logger, and both roots and
	 * backup name must be stored first because loadRegistry reads them.
	 */
	public void init(String[] sRegistryRoots, String registryBackupFileName) throws Exception
	{
		setLogger();

		this.sRegistryRoots = sRegistryRoots;
		this.registryBackupFileName = registryBackupFileName;
		
		loadRegistry();
	}
	
	public abstract void setLogger() throws Exception;
	
	/**
	 * Any PssInternalException from the license client is logged and turned into false, so callers
	 * see an unlicensed code rather than an error.
	 */
	protected boolean isProductCodeLicensed(String sInstallationCode)
	{
		try
		{
			LCClient client =  new LCClient(CommunicationConsts.PRODUCTCODE_INDEPTH_TRANSACTIONS, sInstallationCode, "LCL", sServerName);
		    return client.isValid();
		}
		catch(PssInternalException ex)
		{
			logger.severe(ex);
			return false;
		}
	}
	
	/**
	 * The new Registry goes into a local first and is assigned only on success, so a failed reload
	 * keeps the previous registry; the cause is logged and replaced by a bare RegistryException.
	 */
	private void loadRegistry() throws RegistryException
	{
		logger.fine("loading instance '" + sInstanceName + "' registry...");
		Registry tempReg;
		try
		{
			tempReg  = new Registry(sRegistryRoots, registryBackupFileName, sInstanceName, logger);
		}
		catch(Exception e)
		{
			logger.severe(e);
			throw new RegistryException();
		}

		registry = tempReg;
		logger.fine("finished loading instance registry");
	}
	
	/**
	 * Compares with explicit branches, not subtraction, so IDs far apart such as Long.MAX_VALUE
	 * and -1 cannot overflow into a wrong sign; equal IDs compare 0 even when names differ.
	 */
	public int compareTo(AbstractInstanceInfo other)
	{
		
		if (this.nInstanceID > other.nInstanceID)
			return 1;
		else if (this.nInstanceID < other.nInstanceID)
			return -1;
		else 
			return 0;
	}
	
	public void setInstanceName(String sInstanceName)
	{
		this.sInstanceName = sInstanceName;
	}
	
	public String getInstanceName()
	{
		return sInstanceName;
	}
	
	public void setInstanceID(long nInstanceID)
	{
		this.nInstanceID = nInstanceID;
	}
	
	public long getInstanceID()
	{
		return nInstanceID;
	}
	
	public String getInstanceIdStr()
	{
		return E2EUtils.bigIntToString(nInstanceID);
	}
	
	public String getFormattedInstanceName()
	{
		// Only spaces are replaced, e.g. "Sales DB 2" becomes "Sales-DB-2".
		return sInstanceName.replace(' ', '-');
	}
	
	public void setServerName(String serverName)
	{
		this.sServerName = serverName;
	}
	
	public String getServerName()
	{
		return sServerName;
	}
	
	public String getClusterName()
	{
		return sClusterName;
	}
	
	public long getClusterID()
	{
		return nClusterID;
	}
	
	public long getClusterApptierID()
	{
		return nClusterApptierID;
	}
	
	public Registry getRegistry()
	{
		return registry;
	}
	
	/**
	 * Returns the live set, so a caller's changes alter this instance.
	 */
	public Set<String> getApplicationTypes()
	{
		return applicationTypesSet;
	}
	
	public void addApplicationType(String applicationTypeStr)
	{
		applicationTypesSet.add(applicationTypeStr);	
	}
	
	public Set<String> getInstallationCodes()
	{
		return installationCodesSet;
	}

	public void addInstallationCode(String installationCodeStr)
	{
		installationCodesSet.add(installationCodeStr);
	}
	
	public Set<SmartLinkData> getSmartLinkTypes()
	{
		return smartLinkTypesSet;
	}
	
	public void addSmartLinkType(SmartLinkData smartLinkData)
	{
		smartLinkTypesSet.add(smartLinkData);
	}		
	
	public String toString()
	{
		// For example "Sales (42) ", with a trailing space.
		return sInstanceName + " (" + nInstanceID + ") ";
	}
	
	public abstract String getRegistryFilePath();
	
	public abstract String getClusterRegistryFilePath();

	
	/**
	 * The path is appended to the cluster file path when a cluster name is set, else to the
	 * instance file path; a failed write becomes RegistryException, while a failed reload is only
	 * printed and the method still returns normally.
	 */
	public void setRegistryTree(String path, Element treeElement) throws RegistryException
	{
		String fullRegPath;
		
		if (sClusterName == null)
			fullRegPath = getRegistryFilePath() + path;
		else
			fullRegPath = getClusterRegistryFilePath() + path;
		
		try
		{
			QuickRegistry.setTree(fullRegPath, treeElement);
			
			try
			{
				loadRegistry();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(PssInternalException e )
		{
			throw new RegistryException();
		}
	}
}
