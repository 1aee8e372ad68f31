/*
 * Builds the map of web instances, keyed by instance ID, and then prepares each instance's
 * registry. In remote mode the instances come from the local instances directory; otherwise a
 * database query is chosen from whichever load criteria are set. The database results are filtered
 * by a registry value and serialized to a backup file, which is read back if the database load
 * fails. load() then gives each instance its registry roots and backup file and rebuilds the index
 * from server-plus-instance name to ID.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstancesManager;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.ConfigurationManager.SmartLinkData;
import com.sydalia.ifweb.Shared.Constants;
import com.sydalia.ifweb.filterControl.FilterControl;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinProducer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class WebInstancesManager extends AbstractInstancesManager <WebInstanceInfo> {
	
	public WebInstancesManager (BasicConfigurationManager parentConfManager)
	throws Exception
	{
		// The backup path is the shared backup directory followed by "instances.dat".
		super (parentConfManager,BasicConfigurationManager.getBackupDir()+"instances.dat");
	}

	/**
	 * Each element is one row. Rows that share an INSTANCE_ID are merged into one info: the first
	 * row supplies the server, instance and cluster values, and every row adds its installation
	 * code, application type and smart link type. For example, two rows with ID 7 and codes A and
	 * B give one entry holding both codes.
	 */
	protected HashMap<Long,WebInstanceInfo> createMapFromList (List listRaws)
	throws Exception
	{
		String clusterName = null;
		HashMap<Long,WebInstanceInfo> hm =  new HashMap<Long,WebInstanceInfo>();
		for (int i=0;i<listRaws.size();i++)
		{
			Element elementRow = (Element)listRaws.get(i);
			// Reset on every row, so a standalone row never inherits the cluster name of the row
			// before it.
			clusterName = null;
			String sServerName =  elementRow.getChild("SERVER_NAME").getText () ;
			String sInstanceName =  elementRow.getChild("INSTANCE_NAME").getText () ;
	
			// Non-numeric ID text throws NumberFormatException, which reaches the catch block in
			// loadFromDB.
			long nInstanceID =  Long.parseLong (elementRow.getChild("INSTANCE_ID").getText ());
	
			String sInstallationCode = elementRow.getChild ("INSTALLATION_CODE").getText ();
			String applicationTypeStr = elementRow.getChild ("APPLICATION_TYPE").getText ();		
			String smartLinkTypeStr = elementRow.getChild ("SMARTLINK_TYPE").getText ();		
			String smartLinkSubTypeStr = elementRow.getChild ("SMARTLINK_SUBTYPE").getText ();
			String clusterType =  elementRow.getChild ("CLUSTER_TYPE").getText ();		
			long nClusterID = Long.parseLong (elementRow.getChild ("CLUSTER_ID").getText ());
			long nClusterApptierID = Long.parseLong (elementRow.getChild ("APPTIER_ID").getText ());				
			// A cluster name is read only for a non-null cluster type other than "SA", compared
			// without case. Otherwise it stays null, and load() then uses the server registry path
			// instead of the cluster path.
			if ((clusterType != null) && (!clusterType.equalsIgnoreCase("SA")))
				clusterName = elementRow.getChild ("CLUSTER_NAME").getText ();		
			
			WebInstanceInfo instanceInfo = hm.get (nInstanceID);
			if (null == instanceInfo)
			{
				instanceInfo = new WebInstanceInfo (sServerName,
														  sInstanceName,
														  nInstanceID,
														  clusterName,
														  nClusterID,
														  nClusterApptierID,
														  parentBasicConfManager);
				hm.put (nInstanceID,instanceInfo);
			}
			instanceInfo.addInstallationCode (sInstallationCode);
			instanceInfo.addApplicationType (applicationTypeStr);
			instanceInfo.addSmartLinkType (new SmartLinkData (smartLinkTypeStr , smartLinkSubTypeStr));
		}
		return hm;
	}
	private HashMap<Long,WebInstanceInfo>  getInstancesFromDBByServer (String sServerName) throws Exception
	{
		Hashtable<String,String> params = new Hashtable<String, String> ();
		params.put ("server_name",sServerName);
		return  getInstancesFromDB ("ww-instances-by-server",params);
	}
	private HashMap<Long,WebInstanceInfo>  getInstancesFromDBByName (String sServerName,String sInstanceName) throws Exception
	{
		Hashtable<String,String> params = new Hashtable<String, String> ();
		params.put ("server_name",sServerName);
		params.put ("instance_name",sInstanceName);
		return  getInstancesFromDB ("ww-instance-by-name",params);
	}
	private HashMap<Long,WebInstanceInfo>  getAllInstancesFromDB () throws Exception
	{	
		return  getInstancesFromDB ("ww-all-instances",null);
	}
	/**
	 * Each code is wrapped in single quotes and the codes are joined with commas into one
	 * parameter, so {"A","B"} becomes 'A','B'. An empty array yields an empty string.
	 */
	private HashMap<Long,WebInstanceInfo> getInstancesFromDBByInstallationCodes (String[] arrInstallationCodes) throws Exception
	{
		StringBuilder sbParam = new StringBuilder ();
		for (String sInstallationCode:arrInstallationCodes)
		{
			if (sbParam.length()!=0)
				sbParam.append (",");
			sbParam.append ("\'" + sInstallationCode + "\'");
		}
		Hashtable<String,String> params = new Hashtable<String, String> ();
		params.put ("installation_codes",sbParam.toString ());
		return  getInstancesFromDB ("ww-instances-by-installation-codes",params);
	}
	
	/**
	 * Removes entries from the given map in place and returns nothing. The check is skipped
	 * entirely unless both the key and the expected value are set.
	 */
	private void filterInstancesByRegKey (HashMap<Long,WebInstanceInfo> mapInstances) throws Exception
	{
		if (sRegistryKeyToLoadInstances == null || sRegistryValueToLoadInstances == null)
			return;
		Iterator<WebInstanceInfo> iter = mapInstances.values ().iterator ();
		while (iter.hasNext ())
		{
			WebInstanceInfo instInfo = iter.next ();
			// One backup file per instance and key, with backslashes in the key turned into
			// underscores: key a\b on instance web1 gives web1_a_b.bak.
			String sRegBackupFile = BasicConfigurationManager.getBackupDir () + instInfo.getInstanceName () + "_" +
			                        sRegistryKeyToLoadInstances.replace ("\\","_") + ".bak";
			String regPath = Constants.instanceRegPath (instInfo.getServerName (),instInfo.getInstanceName ());
			String sRegVal;
			try
			{
				sRegVal = QuickRegistry.getValue (regPath +sRegistryKeyToLoadInstances,
												  sRegBackupFile);
			}
			catch (Exception ex)
			{
				// A failed read counts as a mismatch, so that instance is dropped.
				sRegVal = null;
			}

			if (sRegVal == null || !sRegVal.equals (sRegistryValueToLoadInstances))
				iter.remove ();
		}
	}
	/**
	 * A null file name skips writing. Write errors are only logged, so the map that was just
	 * loaded from the database stays in use.
	 */
	private void persistInstances (String sInstancesSerializedFileName)
	{
		if (sInstancesSerializedFileName == null)
			return;
		logger.fine ("serializing '" + getClass ().getName () + "'");
		try
		{
			FileOutputStream fout = new FileOutputStream (sInstancesSerializedFileName);
			ObjectOutputStream oos = new ObjectOutputStream (fout);
			oos.writeObject (mapInstances);
			oos.close();
		}
		catch (Exception ex)
		{
			logger.severe (ex);
		}
	}
	/**
	 * Replaces mapInstances wholesale with the stored map. Any failure is logged and rethrown, so
	 * it escapes loadFromDB's fallback.
	 */
	private void unpersistInstances (String sInstancesSerializedFileName)
	throws Exception
	{
		logger.config ("deserializing '" + getClass ().getName () + "'");
		try
		{
			FileInputStream fin = new FileInputStream (sInstancesSerializedFileName);
			ObjectInputStream ois = new ObjectInputStream (fin);
			HashMap hm = (HashMap)ois.readObject ();
			mapInstances = (HashMap<Long,WebInstanceInfo>) hm;
			ois.close();
		}
		catch (Exception ex)
		{
			logger.severe (ex);
			throw ex;
		}
	}
	/**
	 * Every subdirectory that contains an "etc" folder becomes an instance. Its ID comes from a
	 * producer that is installed and waited on first, and a directory with no ID is logged and
	 * skipped. If the instances directory does not exist, mapInstances is left as it was.
	 */
	private void loadFromDisk() throws Exception {
		File dir = new File(Constants.I4W_INSTANCES_DIR);
		if (!dir.exists())
			return;
		
		HashMap<Long,WebInstanceInfo> hm =  new HashMap<Long,WebInstanceInfo>();
		for (File f : dir.listFiles()) {
			String instanceName = f.getName();
			File instEtcDir = new File(f.getAbsolutePath(), "etc");
			if (!instEtcDir.exists())
				continue;
			
			InterfaceThinProducer producer = 
				FactoryThin.getProducer ("ww",null,instanceName);
			
			producer.installAndWait ();
			Integer instanceId = producer.getInstanceId();
			if (instanceId == null) {
				logger.severe ("6530046","could not get ID for instance",instanceName);
				continue;
			}
			
			logger.config ("loaded instance '" + instanceName + "' (id=" + instanceId + ")");
			// Disk-loaded instances get the local server name, no cluster, cluster and apptier IDs
			// of 0, an SMT smart link type with no subtype, and two fixed installation codes.
			WebInstanceInfo instanceInfo =
				new WebInstanceInfo(BasicConfigurationManager.getLocalServerName(),
						instanceName,
						instanceId.intValue(), null, 0,0,
						parentBasicConfManager);
			instanceInfo.addSmartLinkType(new SmartLinkData("SMT", null));
			instanceInfo.addInstallationCode(Constants.INSTALLATION_CODE_DYNAMIC_INST);
			instanceInfo.addInstallationCode(Constants.INSTALLATION_CODE_SERVER_SIDE);
			// The int ID is widened to long to match the map's key type.
			hm.put((long)instanceId.intValue(), instanceInfo);
		}
		mapInstances = hm;
	}

	private void loadFromDB () throws Exception
	{
		try
		{
			// The criteria are tried in a fixed order: server plus instance name, then server
			// alone, then installation codes, and finally all instances.
			if (sServerNameToLoadInstances != null)
			{
				if (sInstanceNameToLoad != null)
					mapInstances = getInstancesFromDBByName (sServerNameToLoadInstances,sInstanceNameToLoad);
				else
					mapInstances = getInstancesFromDBByServer (sServerNameToLoadInstances);
			}
			else if (arrInstallationCodesToLoadInstances != null)
				mapInstances = getInstancesFromDBByInstallationCodes (arrInstallationCodesToLoadInstances);
			else
				mapInstances = getAllInstancesFromDB ();
			filterInstancesByRegKey (mapInstances);
			persistInstances (backupFileName);
		}
		catch (Exception ex)
		{
			// Any failure in querying, filtering or persisting falls back to the last serialized
			// map.
			logger.severe (ex);
			unpersistInstances (backupFileName);
		}
	}

    public void load()
    throws Exception
    {        
        if (BasicConfigurationManager.isRemoteMode()) {
        	loadFromDisk();
        }
        else {
        	loadFromDB();
        }

        // Guards the case where neither source produced a map, for example a missing instances
        // directory when no map had been set before.
        if (mapInstances == null)
            return;

        // Rebuilt on every load. The key is the server name joined directly to the instance name,
        // with no separator.
        mapInstanceNameToID = new HashMap<String,Long> (mapInstances.size ());
        Iterator<WebInstanceInfo> iter = mapInstances.values ().iterator ();
        while (iter.hasNext ())
        {
            WebInstanceInfo instInfo = iter.next ();
            String serverName = instInfo.getServerName ();
            String instanceName = instInfo.getInstanceName ();
            String clusterName = instInfo.getClusterName ();
            String[] sRegistryRoots;
            String registryBackupFileName;
            // In local mode there are three registry roots: a fixed product root, then the server
            // or cluster path, then the instance path. The backup file name uses the server name
            // (with an "SRV_" prefix) or the cluster name to match.
            if (!BasicConfigurationManager.isRemoteMode ())
            {
                if (clusterName == null)
                {
                    sRegistryRoots = new String[]{"registry\\products\\indepth-web\\\\focal-point",
                            Constants.serverRegPath (serverName),
                            Constants.instanceRegPath (serverName , instanceName)};
                    registryBackupFileName = BasicConfigurationManager.getBackupDir () +
                            "SRV_"+ serverName + "_" + instanceName + "_" + "registry.xml";
                }
                else
                {
                    sRegistryRoots = new String[]{"registry\\products\\indepth-web\\\\focal-point",
                                                  Constants.clusterRegPath (clusterName),
                                                  Constants.instanceRegPath (serverName , instanceName)};
                    registryBackupFileName = BasicConfigurationManager.getBackupDir () +
                                                     clusterName + "_" + instanceName + "_" + "registry.xml";
                }
            }
            else
            {
                // In remote mode there are no registry roots, and the registry file sits in the
                // instance's etc directory.
                sRegistryRoots = null;
                registryBackupFileName = Constants.instanceEtcDir (instanceName)+"registry.xml";

                String tempFileName = Constants.instanceEtcDir (instanceName)+"registry-temp.xml";

                // build the local registry file from the default files plus the temporary one
                if (!new File (registryBackupFileName).exists ())
                {
                    try
                    {
                        // Built only when registry.xml is missing. The default local files come
                        // first and the temporary file last, they are merged into registry.xml,
                        // and the temporary file is then deleted. A merge failure only logs a
                        // warning, and init still runs.
                        int numOfFiles = Constants.LOCAL_INSTANCE_REGISTRY_FILES.length+1;
                        String[] files = new String[numOfFiles];
                        System.arraycopy (Constants.LOCAL_INSTANCE_REGISTRY_FILES,
                                          0,files,0,numOfFiles-1);
                        files[numOfFiles-1] = tempFileName;
                        Registry.mergeFiles (files,registryBackupFileName,instanceName);
                        new File (tempFileName).delete ();
                    }
                    catch (Exception ex)
                    {
                        logger.warning (ex);
                    }
                }
            }

            instInfo.init (sRegistryRoots,registryBackupFileName);

            mapInstanceNameToID.put (instInfo.getServerName ()+instInfo.getInstanceName (),instInfo.getInstanceID ());
            
            // The stat files are created if absent, and their modification time is set to now
            // either way, so files that already exist are touched too.
            if (BasicConfigurationManager.isRemoteMode ()) {
            	FilterControl.createConfigFiles (instInfo);
            	
            	File restartFileServerSide = new File(Constants.instanceEtcDir(instanceName)+"pss_restart.stat");
            	File restartFileClientSide = new File(Constants.instanceEtcDir(instanceName)+"Instrument.stat");
            	restartFileServerSide.createNewFile();
            	restartFileClientSide.createNewFile();
            	restartFileServerSide.setLastModified(System.currentTimeMillis());
            	restartFileClientSide.setLastModified(System.currentTimeMillis());
            }
        }
    }

    public void setLogger()
    throws Exception
    {
        logger = WebConfigurationManager.getConfManager ().getLogger ();
    }

    /**
     * Name of the predefined-query file for web instances.
     */
    protected String getPDQFileName ()
    {
        return "in_ww_predefined_queries.xml";
    }
}
