/*
 * Keeps one process-wide map from instance name to InstanceFocalData, which other classes query
 * for an instance's collector server, app tier codes and registry values. The constructor reads
 * the site configuration to decide whether this host is the I3FP server. It then loads the map by
 * running the predefined query GetCollectorServerNameForInstance through QueriesBuilder; each new
 * row becomes an InstanceFocalData task run on a TaskPool, and only entries that report
 * initialized are stored. failedToGetServers stays true until such a load completes: while it is
 * true, getInstance retries the load on every call and lookups do not create placeholder entries.
 * updateAllCollectorsApptier refreshes the map in place, and getInstanceList calls it before
 * filtering by app tier.
 */
package com.sydalia.sqlserver.focal;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;
import com.sydalia.sqlserver.shared.IndepthSqlServerException;
import com.sydalia.sqlserver.shared.RowSetsHandler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class InstanceRoutingHolder {

	private static Logger logger = LogService.loadLogger("com.sydalia.sqlserver.focal", null, "SQ", "FP", null, "SQ", false, null);

    /**
     * Created on the first getInstance call; access goes through that static synchronized method.
     */
    private static InstanceRoutingHolder singleton = null;

    /**
     * Keys are instance names exactly as callers pass them, and values are InstanceFocalData.
     * Hashtable rejects null keys and values, so a null name in get, put or remove throws
     * NullPointerException.
     */
    private final Hashtable instances;	// this is a synchronized hash map

    public static final String COLLECTOR_SERVER     = "COLLECTOR_SERVER";
    public static final String APP_TIER             = "APP_TIER";
    public static final String INSTANCE_NAME        = "INSTANCE_NAME";
    public static final String INSTANCE_ID          = "INSTANCE_ID";
    public static final String SERVER_PORT          = "SERVER_PORT";

    public static final String RETREIVE_SERVERS_REQUEST = "GetCollectorServerNameForInstance";

    public static final String PREDEFINED_QUERIES_FILE = "in_sq_predefined_queries.xml";

    /**
     * True only when the local name equals the I3FP server address from SiteConfigParms. Any
     * failure while reading them leaves it false.
     */
    private boolean localI3FP = false;
    private String focalPointServer = null;

    /**
     * Starts true and is cleared only at the end of a getAllCollectorServers run that threw
     * nothing.
     */
    private boolean failedToGetServers = true;

    private InstanceRoutingHolder() {
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "InstanceRoutingHolder()"});
        this.instances = new Hashtable();

    	try {
    		SiteConfigParms scp = new SiteConfigParms();

    		this.focalPointServer = scp.getLocalName();

    		// A null local name makes equals throw NullPointerException, which the catch turns
    		// into false.
    		this.localI3FP = focalPointServer.equals(scp.getI3FPServerAddress());


    	} catch (Exception e) {
    		this.localI3FP = false;
            logger.log(Level.SEVERE, "4501005", null, new Object[]{"get I3FP address. Thus, assumes direct routing is not allowed", e.getMessage()}, new Object[]{e});
    	}


        // initial population of the instances map
        this.getAllCollectorServers(false);


        logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "InstanceRoutingHolder()"});
    }



    // -----------------------------------------------------------------------------------------------

    /**
     *  Get the singleton instance
     */
    public static synchronized InstanceRoutingHolder getInstance() {
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "getInstance()"});

        // Because the method is static synchronized, every caller waits while the constructor or a
        // retry queries I3FP.
        if (InstanceRoutingHolder.singleton == null) {
            InstanceRoutingHolder.singleton = new InstanceRoutingHolder();
        } else if (singleton.failedToGetServers) {
            // if there was a failure in getting all servers meanwhile,
            // try to retry getting all servers/instances again
            singleton.getAllCollectorServers(true);
        }

        logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getInstance()"});
        return InstanceRoutingHolder.singleton;
    }

    // -----------------------------------------------------------------------------------------------
    /**
     * Receive the instance name as the parameter.
     * Find the instance and return the Collector Server name.
     */
    public String getCollectorServer(String instanceName){
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "getCollectorServer()"});

        // Unlike getInstRegParm and getInstanceFocalData, an unknown name here always gets a new
        // entry from the one-argument constructor, whether or not the server load succeeded. Later
        // calls reuse that entry.
        InstanceFocalData ifd = (InstanceFocalData)this.instances.get(instanceName);

        if (ifd == null) {
            ifd = new InstanceFocalData(instanceName);
            this.instances.put(instanceName, ifd);
        }
        logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getCollectorServer()"});
        return ifd.getCollectorServer();

    } // getCollectorServer



    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Called when an instance is removed from the collector
     */
    public void removeInstance(String instanceName) {
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "removeInstance()"});
        // Hashtable.remove returns the old value, so the info message is logged only when an entry
        // existed. An unknown name changes nothing.
        if (this.instances.remove(instanceName) != null) {
            logger.info("4501019", null, new Object[]{instanceName});
        }
        logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "removeInstance()"});
    } // removeInstance


    // ----------------------------------------------------------------------------------------------------------------------
    /**
     * populate the list of Sql Server instances, their Collector Severs and App Tier from I3FP
     */
    private void getAllCollectorServers(boolean tryToConnFromFocal) {

        try {
            logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "getAllCollectorServers()"});
            Hashtable instanceWhere = new Hashtable();
            instanceWhere.put("where", "");

            QueriesBuilder qb = new QueriesBuilder("pw", true);
            qb.addPreDefinedRequest("5", RETREIVE_SERVERS_REQUEST, PREDEFINED_QUERIES_FILE, null, instanceWhere, null);
            Document doc = qb.runRequestInFocal();


            // get array of servers from document
            RowSetsHandler answer = new RowSetsHandler(doc);
            // Only the first rowset is read. An empty rowset list leaves the pool with no tasks
            // and the map unchanged, but still clears failedToGetServers.
            List rowSets = answer.getRowSets();


			TaskPool tp = new TaskPool(new TaskPoolSettings("IFD", 4, 4, 4));
			tp.start();

			// A temporary map object used to prevent the original listing of instances from being reset when the final
			// 'this.instances.put' command is invoked.
			HashMap<String,InstanceFocalData> instancesMap = new HashMap<String,InstanceFocalData>(1000);


            if (rowSets.size() > 0) {
                List rows = answer.getRows(0);


                for (int i=0; i < rows.size(); i++) {

                    Element rowElement = (Element)rows.get(i);
                    String instanceName = rowElement.getChildText(INSTANCE_NAME);
                    // The new-entry map is checked before the live map, so a name repeated over
                    // rows is merged. For rows (A, tier 1) and (A, tier 2), the first creates an
                    // entry with app tier ",1," and the second appends "2," to give ",1,2,". A
                    // name already in the live map has each row's tier appended to its existing
                    // string.
                    InstanceFocalData ifd = instancesMap.get(instanceName);
                    if (ifd == null) {
                        ifd = (InstanceFocalData)this.instances.get(instanceName);
                    }

					// Check if it's still the same instance info retrieved by another connection.
					// The only possible change - available AppTier list
					String appTierStr = rowElement.getChildText(APP_TIER);
					if (ifd == null) {
						// couldn't find the instance name in the collected InstanceNames->CollectorServers map.
						// Add new instance-collector mapping to the map
						String collectorServer = rowElement.getChildText(COLLECTOR_SERVER);
						String instanceId = rowElement.getChildText(INSTANCE_ID);
						String serverPort = rowElement.getChildText(SERVER_PORT);
						logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", " getAllCollectorServers instanceName="+instanceName+"appTier"+appTierStr});
						if (instanceName == null) {
							// A row without INSTANCE_NAME for a new entry aborts the whole load
							// before failedToGetServers is cleared, so getInstance will retry.
							throw new IndepthSqlServerException("Missing <INSTANCE_NAME> elemet in the returned row.");
						}
						// Wrapping the tier in commas lets later code find a whole code between
						// commas. A missing APP_TIER element gives ",null,".
						ifd = new InstanceFocalData(instanceName, collectorServer, ","+appTierStr+",", instanceId, serverPort, tryToConnFromFocal, true);
						tp.addTask(ifd);
						instancesMap.put(instanceName, ifd);
						System.out.println("New instance Name = "+instanceName+". Collector Server = "+collectorServer+". AppTier Code ="+appTierStr);
					} else {
						// The instance found in the list already
						ifd.setAppTier(ifd.getAppTier()+appTierStr+",");
					}
                }
            }

            // Waits for the pool's tasks so each new entry has run before isInitialized is checked
            // below.
            tp.waitUntilAllComplete(true);
            for (String newInstance : instancesMap.keySet()) {
            	InstanceFocalData ifd = instancesMap.get(newInstance);
            	if (ifd.isInitialized()) {
            		// put replaces any entry of the same name, and names missing from this query
            		// result stay in the map. Entries that are not initialized are left out until
            		// a later load or a lazy lookup adds them.
            		this.instances.put(newInstance, ifd);
            	}
            }

            failedToGetServers = false;
            logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getAllCollectorServers()"});
        }

        catch (Exception e) {
        	logger.log(Level.SEVERE, "4501005", null, new Object[]{"get list of instances from I3FP", e.getMessage()}, new Object[]{e});
        }

    }

    /**
     * refresh the Collector Servers and App Tiers of known instances from I3FP and add new instances
     */
    public synchronized void updateAllCollectorsApptier() {

        // Holds the holder's monitor for the whole refresh. Known names call
        // populateColectorServerAndAppTier and ignore the row's values. Unknown names get an entry
        // built directly from the row's values, without the pool or the isInitialized check.
        try {
            logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "updateAllCollectorApptiers()"});
            Hashtable instanceWhere = new Hashtable();
            instanceWhere.put("where", "");

            QueriesBuilder qb = new QueriesBuilder("pw", true);
            qb.addPreDefinedRequest("5", RETREIVE_SERVERS_REQUEST, PREDEFINED_QUERIES_FILE, null, instanceWhere, null);
            Document doc = qb.runRequestInFocal();

            // get array of servers from document
            RowSetsHandler answer = new RowSetsHandler(doc);
            List rowSets = answer.getRowSets();

            if (rowSets.size() > 0) {

                List rows = answer.getRows(0);

                for (int i=0; i < rows.size(); i++) {

                    Element rowElement = (Element)rows.get(i);
                    String appTier = rowElement.getChildText(APP_TIER);
                    String instanceName = rowElement.getChildText(INSTANCE_NAME);
                    String collectorServer = rowElement.getChildText(COLLECTOR_SERVER);
                    String instanceId = rowElement.getChildText(INSTANCE_ID);
                    String serverPort = rowElement.getChildText(SERVER_PORT);

                    logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", " updateAllCollectorsApptier instanceName="+instanceName+"appTier"+appTier});
                    if (instanceName == null) {
                    	throw new IndepthSqlServerException("Missing <INSTANCE_NAME> elemet in the returned row.");
                    }
                    
                    InstanceFocalData ifd = (InstanceFocalData)this.instances.get(instanceName);
                    if (ifd != null) {
                    	ifd.populateColectorServerAndAppTier();
                    }
                    else {
                    	InstanceFocalData ifdNew = new InstanceFocalData(instanceName, collectorServer, ","+appTier+",", instanceId, serverPort, true, false);
                    	// If the result lists a name twice, the next row finds this entry and
                    	// calls populateColectorServerAndAppTier on it instead of adding the
                    	// second tier to the string.
                    	this.instances.put(instanceName, ifdNew);
                    	System.out.println("Instance Name = "+instanceName+". Collector Server = "+collectorServer+". AppTier Code ="+appTier);
                    }
                }
            }
            logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "updateAllCollectorApptiers()"});
        }

        catch (Exception e) {
        	logger.log(Level.SEVERE, "4501005", null, new Object[]{"get list of instances from I3FP", e.getMessage()}, new Object[]{e});
        }

    }

    // get Instance List for specified appTier
    public String[] getInstanceList(String appTier)
    {
        int instanceIndex = 0;
        int instanceCount = 0;
        InstanceFocalData ifd = null;
        String instanceName = null;
        String appTierCode = null;
        String[] instancesList = new String[0];
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "getInstanceList()"});

        try {
            System.currentTimeMillis();

            // call updateAllCollectorApptier method - populate the instances list to get all instances
            updateAllCollectorsApptier();

            Iterator instItr = this.instances.values().iterator();
            while (instItr.hasNext()) {
                ifd = (InstanceFocalData)instItr.next();
                instanceName = ifd.getInstanceName();
                appTierCode = ifd.getAppTier();

                // Matching is by substring of the stored comma-wrapped string. For ",3,12,", the
                // argument "12" or ",12," matches, and "2" matches too. A null argument selects
                // every entry whose tier is not null.
                if ((appTierCode != null) && (appTier == null || (appTierCode.indexOf(appTier) != -1))) {
                	instanceCount++;
                }
            }

            // The second pass repeats the same test to fill an array sized by the first pass's
            // count.
            instancesList = new String[instanceCount];

            Iterator instItr1 = this.instances.values().iterator();
            while (instItr1.hasNext()) {
                ifd = (InstanceFocalData)instItr1.next();
                instanceName = ifd.getInstanceName();
                appTierCode = ifd.getAppTier();

                if ((appTierCode != null) && ((appTier == null) || (appTierCode.indexOf(appTier) != -1))) {
                    instancesList[instanceIndex] = instanceName;
                    instanceIndex++;
                }
            }
            logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getInstanceList() instanceName="+instanceName});
        }
        catch (Exception e) {
        	logger.log(Level.SEVERE, "4501005", null, new Object[]{"get a list of collector servers for all Sql Server instances ", e.getMessage()}, new Object[]{e});
        }

        // An exception before the array is sized leaves the empty array, so callers get no names
        // rather than null.
        return instancesList;
    }

    // -------------------------------------------------------
    /**
     * Returns a windows registry parameter value of the instance
     *
     * @param instanceName
     * @param paramName - windows registry parameter name
     * @return the above parameter value, if exists, null otherwise
     */
    public String getInstRegParm(String instanceName, String paramName) {
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "getInstRegParm()"});
        InstanceFocalData ifd = (InstanceFocalData)this.instances.get(instanceName);

        // if instance isn't found in the IFD map, add it, but only when the servers list was retrieved
        if (ifd == null && !this.failedToGetServers) {
            ifd = new InstanceFocalData(instanceName);
            this.instances.put(instanceName, ifd);
        }

        if (ifd == null) {
        	logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getInstanceList()"});
        	return null;
        }

        logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getInstanceList()"});
        // The registry lookup itself is done by the InstanceFocalData entry.
        return ifd.getWinRegistryParmValue(paramName);

    } // getInstRegParm


    // -------------------------------------------------------

    public InstanceFocalData getInstanceFocalData(String instanceName) {
        logger.finer("4501001", null, new Object[]{"InstanceRoutingHolder", "getInstanceFocalData()"});
        InstanceFocalData ifd = (InstanceFocalData)this.instances.get(instanceName);
        // if instance isn't found in the IFD map, add it, but only when the servers list was retrieved
        if (ifd == null && this.failedToGetServers == false) {
            ifd = new InstanceFocalData(instanceName);
            this.instances.put(instanceName, ifd);
        }

        logger.finer("4501002", null, new Object[]{"InstanceRoutingHolder", "getInstanceFocalData()"});
        return ifd;
    }

    public boolean isLocalI3FP() {
        return localI3FP;
    }

     public String getFocalPointServer() {
    	return focalPointServer;
    }

	public void tryToConnectFromFocalToAllInstances() {
		Iterator instancesIter = this.instances.values().iterator();
		while (instancesIter.hasNext()) {
			InstanceFocalData ifd = (InstanceFocalData)instancesIter.next();
			// Calls each entry's tryToConnectFromFocal in turn on the calling thread.
			ifd.tryToConnectFromFocal();
		}
	}

}
