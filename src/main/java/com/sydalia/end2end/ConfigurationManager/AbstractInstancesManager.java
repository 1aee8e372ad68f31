/*
 * Base for loading a group of instances of type T from a predefined database query and looking
 * them up by ID, by server plus instance name, or by cluster. Subclasses supply the query file
 * name, the logger, the row-to-instance mapping and load. Nothing here assigns mapInstances or
 * mapInstanceNameToID, so the lookups return null or 0 until a subclass fills them. Callers set
 * load criteria before load, as BasicConfigurationManager.init does. getInstancesFromDB maps the
 * rows and rebuilds the cluster grouping in one step.
 */
package com.sydalia.end2end.ConfigurationManager;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.shared.util.logger.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public abstract class AbstractInstancesManager<T extends AbstractInstanceInfo>
{
	protected static final String SERVER_NAME_FIELD = "SERVER_NAME";
	protected static final String INSTANCE_NAME_FIELD = "INSTANCE_NAME";
	protected static final String INSTANCE_ID_FIELD = "INSTANCE_ID";
	protected static final String INSTALLATION_CODE_FIELD = "INSTALLATION_CODE";
	protected static final String APPLICATION_TYPE_FIELD = "APPLICATION_TYPE";
	protected static final String SMARTLINK_TYPE_FIELD = "SMARTLINK_TYPE";
	protected static final String SMARTLINK_SUBTYPE_FIELD = "SMARTLINK_SUBTYPE";
	protected static final String CLUSTER_NAME_FIELD = "CLUSTER_NAME";
	protected static final String CLUSTER_TYPE_FIELD = "CLUSTER_TYPE";
	protected static final String CLUSTER_ID_FIELD = "CLUSTER_ID";
	protected static final String APPTIER_ID_FIELD = "APPTIER_ID";
	protected static final String CLUSTER_TYPE_STAND_ALONE = "SA";
	
	//load criteria
	protected String sServerNameToLoadInstances;
	/**
	 * Filters copied from InstancesLoadCriteria by setLoadCriteria; subclasses read them during
	 * load.
	 */
	protected String sInstanceNameToLoad;
	protected String[] arrInstallationCodesToLoadInstances;
	protected String sRegistryKeyToLoadInstances;
	protected String sRegistryValueToLoadInstances;
	
	protected String backupFileName;
	
	protected HashMap<Long, T> mapInstances;
	/**
	 * Keys are server name and instance name joined with no separator, matching getIDByName.
	 */
	protected HashMap<String, Long> mapInstanceNameToID = null;
	/**
	 * Cluster name to its instances, rebuilt by initMapClusterInstances; standalone instances do
	 * not appear.
	 */
	protected HashMap<String, List<T>> mapClusterInstances;
	
	protected AppLogger logger;
	
	protected transient BasicConfigurationManager parentBasicConfManager;
	
	public AbstractInstancesManager(BasicConfigurationManager parentConfManager, String instancesBackupFileName) throws Exception
	{	
		backupFileName = instancesBackupFileName;
		
		this.parentBasicConfManager = parentConfManager;
		
		// The abstract setLogger runs from this constructor, so a subclass override executes
		// before the subclass's own field initializers.
		setLogger();
	}
	
	public void setLoadCriteria(InstancesLoadCriteria instancesLoadCriteria) throws Exception
	{
		// A null criteria object leaves every filter unchanged instead of clearing it.
		if (instancesLoadCriteria == null)
			return;
		
		sServerNameToLoadInstances = instancesLoadCriteria.sServerName;
		sInstanceNameToLoad = instancesLoadCriteria.sInstanceName;
		arrInstallationCodesToLoadInstances = instancesLoadCriteria.arrInstallationCodes;
		sRegistryKeyToLoadInstances = instancesLoadCriteria.sRegKeyPath;
		sRegistryValueToLoadInstances = instancesLoadCriteria.sRegValue;
	}
	
	protected abstract String getPDQFileName();
	
	@SuppressWarnings("unchecked")
	protected HashMap<Long, T> getInstancesFromDB (String sPredefinedQueryName, Hashtable<String, String> params) throws Exception
	{

		// Each returned element is one row of the named query from the subclass's query file,
		// handed to createMapFromList.
		List<Element> listRaws = E2EDBUtils.executePredefinedQuery(sPredefinedQueryName, getPDQFileName(), "pw", params, logger);
		 
		HashMap<Long, T> instancesMap = createMapFromList(listRaws);
		// Replaces any previous cluster grouping as a side effect of every query.
		initMapClusterInstances(instancesMap);
		
		return instancesMap;
	}
	
	protected void initMapClusterInstances (HashMap<Long, T> instancesMap)
	{
		
		if (instancesMap == null)
		{
			Logger.trace(Level.WARNING, "Failed to initiate mapClusterInstances because the Instance Map is empty");
		}

		// Instances with a null cluster name are skipped; each cluster list follows HashMap
		// iteration order, which is unspecified.
		mapClusterInstances = new HashMap<String, List<T>>();
		
		Iterator<T> instancesIter = instancesMap.values().iterator();
		while (instancesIter.hasNext())
		{	
			List<T> instancesList;
			T instInfo = instancesIter.next();
			String clusterName = instInfo.getClusterName();
			
			if (clusterName != null)
			{
				if (!mapClusterInstances.containsKey(clusterName))
				{	
					instancesList = new LinkedList<T>();
					instancesList.add(instInfo);
					mapClusterInstances.put(clusterName, instancesList);
				}
				else
				{
					instancesList = mapClusterInstances.get(clusterName);
					instancesList.add(instInfo);
				}
			}
		}
	}
	
	public abstract void load () throws Exception;
	
	@SuppressWarnings(value = { "rawtypes", "unchecked" })
	protected abstract HashMap<Long, T> createMapFromList (List rawElements) throws Exception;
	
	public abstract void setLogger() throws Exception;
	
	public List<T> getInstances()
	{
		// Gives null, not an empty list, when nothing is loaded; otherwise a new list, so callers
		// may sort or change it without touching the map.
		if (mapInstances == null || mapInstances.size() == 0)
			return null;

		return new ArrayList<T>(mapInstances.values());
	}
	
	public List<Long> getInstancesIDs()
	{
		if (mapInstances == null || mapInstances.size() == 0)
			return null;

		return new ArrayList<Long>(mapInstances.keySet());
	}
	
	public T getByID(long nInstanceID)
	{
		if (mapInstances == null || mapInstances.size() == 0)
			return null;

		return mapInstances.get(nInstanceID);
	}
	
	public String getNameByID(long nInstanceID)
	{
		if (mapInstances == null || mapInstances.size() == 0)
			return null;

		return mapInstances.get(nInstanceID).getInstanceName();
	}
	
	/**
	 * An unknown name yields ID 0, which is then looked up as an ordinary key.
	 */
	public T getByName(String sServerName, String sInstanceName)
	{
		long nInstanceID = getIDByName(sServerName, sInstanceName);
		return getByID(nInstanceID);
	}
	
	public T getLocalByName(String instanceName) throws Exception
	{
		String serverName = null;
		serverName = BasicConfigurationManager.getLocalServerName();
		long nInstanceID = getIDByName(serverName, instanceName);
		return getByID(nInstanceID);
	}
	
	public long getIDByName(String sServerName, String sInstanceName)
	{
		if (mapInstanceNameToID == null || mapInstanceNameToID.size() == 0)
		{
			return 0;
		}

		// For example server "srv1" with instance "db" is looked up under "srv1db"; a missing key
		// gives 0.
		Long instanceID = mapInstanceNameToID.get(sServerName + sInstanceName);
		return instanceID == null ? 0 : instanceID.longValue();
	}
	
	/**
	 * Compares ID sets ignoring order: both empty counts as equal, one empty differs. Sorting is
	 * allowed because getInstancesIDs returns fresh copies.
	 */
	public boolean isSameInstanceIDs(AbstractInstancesManager<? extends AbstractInstanceInfo> other)
	{
		if (other == null)
			return false;

		List<Long> l1 = getInstancesIDs();
		List<Long> l2 = other.getInstancesIDs();
		
		if (l1 == null && l2 == null)
			return true;
		else if (l1 == null || l2 == null)
			return false;
		
		Collections.sort(l1);
		Collections.sort(l2);
		
		return l1.equals(l2);
	}
	
	public List<T> getInstancesByCluster(String clusterName)
	{
		// Returns null for a cluster with no grouped instances or a null name.
		return mapClusterInstances.get(clusterName);
	}
	
	public HashMap<Long, T> getMapInstances()
	{
		return mapInstances;
	}
	
	/**
	 * True when the local server is unknown or any instance has no server name or the local one;
	 * an I/O failure while resolving the local name is logged and yields false.
	 */
	public boolean hasInstancesOnServer()
	{
		try
		{
			if (mapInstances == null || mapInstances.size() == 0)
				return false;

			String localServer = BasicConfigurationManager.getLocalServerName();
			if (localServer == null)
				return true;

			for (T i : mapInstances.values())
			{
				if ((i.getServerName() == null) || (i.getServerName().equals(localServer)))
					return true;
			}
		}
		catch(IOException ex)
		{
			logger.severe(ex);
		}
		
		return false;
		
	}
}
