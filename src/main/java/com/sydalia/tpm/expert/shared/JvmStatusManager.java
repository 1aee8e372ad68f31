/*
 * Keeps an in-memory map from instance ID to instance details and status, filled by a polling loop
 * and read through static getters. Each pass of run() first derives statuses of SSL-monitored
 * instances from query rows and availability data, then copies web instance statuses from the
 * database, then asks every JE and DN collector for its JVM statuses. A status change found on the
 * SSL or collector path sends an availability request to the alerts handler, and a collector that
 * cannot be reached has its known instances marked UNKNOWN. The single shared instance means the
 * polling loop writes the map while other callers read it.
 */
package com.sydalia.tpm.expert.shared;

import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinAvailableInstances;
import com.sydalia.tpm.communication.alerts.AlertsAvailabilityDataHandler;
import com.sydalia.tpm.expert.j2ee.InstanceUtils.InstanceDetails;
import com.sydalia.tpm.expert.j2ee.collectorComm.CollectorUtils;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.QueryUtilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/*
 * Holds a Map of JVM statuses, which is initialized and updated by this manager.
 * Also periodically updates JVM statuses from each collector and notifies the alerts in case of a status change
 */
public class JvmStatusManager implements Runnable{
    /**
     * Created eagerly at class load; with the private constructor this is the only instance,
     * reached through getInstance().
     */
    private static JvmStatusManager instance = new JvmStatusManager();
    // Map of key-instance ID (string) and the value - its details including the status 
    private Map<String, InstanceDetails> jvmStatuses = new ConcurrentHashMap<String, InstanceDetails>();
    /**
     * Status values stored in InstanceDetails; UNKNOWN is used whenever no reliable data exists,
     * including when a collector cannot be reached.
     */
    public static final String ACTIVE_STATUS = "ACTIVE";
    public static final String INACTIVE_STATUS = "INACTIVE";
    public static final String UNMONITORED_STATUS = "UNMONITORED";
    public static final String UNKNOWN_STATUS = "UNKNOWN";
    
    /**
     * Names of predefined queries, all looked up in tp_je_predefined_queries.xml.
     */
    private static final String GET_INSTANCE_TYPE_PDQ = "GetInstanceType";
    private static final String INSTANCE_TYPE_FIELD = "INST_TYPE";
    private static final String GET_SSL_INSTANCES_LIST_PDQ = "GetSSLInstancesList";
    private static final String GET_WEB_INSTANCES_STATUS_PDQ = "GetWebInstancesStatus";
    private static final String GET_WEB_INSTANCES_COUNT_PDQ = "GetWebInstancesCount";



    private JvmStatusManager() {
    }

    /*
     * Gets the JVM status manager
     */
    public static JvmStatusManager getInstance() {
        return instance;
    }

    /*
     * Get fresh statuses of all JVM-s from the available Collectors in the system
     */
    public void run() {
        FpLogger.getLogger().fine("JVM status manager started running");

        // Loops forever: one full refresh pass, then a one-minute sleep; failures inside a pass
        // are caught and logged there, so the loop keeps running.
        while (true) {
            updateJvmsStatusesFromAllTheCollectors();
            try {
                FpLogger.getLogger().fine("JVM status manager has gone to sleep.");
                Thread.sleep(60000); // 1 min
            } catch (Exception e) {
            }
        }
    }

    private void updateWebInstancesStatus()
    throws Exception {
    	// Each returned row describes one web instance, and its status is taken straight from the
    	// INSTANCE_STATUS column.
    	List<Element> rows = (List<Element>) QueryUtilities.runQuery(GET_WEB_INSTANCES_STATUS_PDQ, "tp_je_predefined_queries.xml", (Hashtable) null, null);

		for(Element row : rows) {
			String instanceID = row.getChildText("WWCA_INCE_ID");
			// fails on a non numeric instance ID
			Integer.parseInt(instanceID);

			String instanceStatus = row.getChildText("INSTANCE_STATUS");

			String instanceName = row.getChildText("INCE_NAME");
			// Web instances always get type "WW", whatever the row holds.
			String instanceType = "WW";
			String hostName = row.getChildText("INSM_NAME");

			InstanceDetails instanceDetails = jvmStatuses.get(instanceID);

			FpLogger.getLogger().finer("Web Instance ID " + instanceID + ", Instance Name " + instanceName + ", instance type " + instanceType + ", hostName " + hostName + ", instance status" + instanceStatus +"\n");

			// The entry is replaced outright with the row's status; unlike the SSL and collector
			// paths, no alert is sent when that status differs from the earlier one.
			instanceDetails = new InstanceDetails(instanceID, instanceName, instanceType, hostName, null, null, instanceStatus);

			jvmStatuses.put(instanceID, instanceDetails);
		}
    }

        /*
     * Updates JVM statuses from all the collectors
     */
    private void updateJvmsStatusesFromAllTheCollectors() {
        try {
        	// A pass runs SSL instances, then web instances, then collectors; one try wraps all
        	// three, so an exception in an early step skips the later steps until the next pass.
        	updateJVMsStatusesForSSLInstances();

        	List<Element> rows = (List<Element>) QueryUtilities.runQuery(GET_WEB_INSTANCES_COUNT_PDQ, "tp_je_predefined_queries.xml", (Hashtable) null, null);
            // The count query is expected to return at least one row; a count of zero skips the
            // web status query.
            int instancesCount = Integer.parseInt(rows.get(0).getChildText("INSTANCES_COUNT"));
            
            if(instancesCount > 0) {
            	updateWebInstancesStatus();
            }
            
            // Each collector is handled in its own try inside updateCollectorJvmsStatuses, so one
            // failing collector does not stop the rest.
            List<ServerNameAndType> collectorList = CollectorUtils.getJEandDNCollectorsList();
            
            // Needed to read the JVM statuses list
            for (ServerNameAndType hosts : collectorList) {

                updateCollectorJvmsStatuses(hosts);

            }
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020012", "Failed to initialize JVM-s statuses", null, e);
        }
    }

    private void updateJVMsStatusesForSSLInstances()
        throws Exception
    {
        List<Element> rows = (List<Element>) QueryUtilities.runQuery(GET_SSL_INSTANCES_LIST_PDQ,
            "tp_je_predefined_queries.xml", (Hashtable) null, null);

        // One time stamp for the whole pass, so every instance is measured against the same "now"
        // in milliseconds.
        long currentTime = new Date().getTime();
        SliceSizeDataManager sliceSizeDataManager = SliceSizeDataManager.getInstance();

        InterfaceThinAvailableInstances factoryThin = FactoryThin.getAvailableInstances();
        // prepare is called once, before any of the per-instance availability checks below.
        factoryThin.prepare();
        // Checked once so the finer log strings are built only when that level is on.
        boolean isLoggerLevelFinerEnabled = FpLogger.getLogger().isLoggerLevelEnabled(Level.FINER);

        for (Element row : rows)
        {
            String instanceID = row.getChildText("INCE_ID");
            int instanceIDint = Integer.parseInt(instanceID);

            int envID = Integer.parseInt(row.getChildText("INAP_INEN_ID"));
            String instanceName = row.getChildText("INCE_NAME");
            String instanceType = row.getChildText("INCE_INTE_CODE");
            String hostName = row.getChildText("INSM_NAME");
            InstanceDetails instanceDetails = jvmStatuses.get(instanceID);
            if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("Instance ID " + instanceID + ", env ID " + envID + ", Instance Name " + instanceName + ", instance type " + instanceType + ", hostName " + hostName +"\n");

            String oldJvmStatus = null;
            // A first-seen instance gets a new entry with no old status, which keeps the alert at
            // the end of the loop from firing on first sight.
            if (instanceDetails == null)
            {
                instanceDetails = new InstanceDetails(instanceID, instanceName, instanceType, hostName, null, null, null);
                jvmStatuses.put(instanceID, instanceDetails);
            }
            else {
            	oldJvmStatus = instanceDetails.getStatus();
            }


            if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("old JVM Status "+oldJvmStatus + "\n");
            
            // The slice size is multiplied by 1000 so it can be compared with millisecond times;
            // for example a slice of 60 gives 60000 ms.
            long timeSlice = sliceSizeDataManager.getSliceSize(envID) * 1000;

            if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("timeSlice " + timeSlice +"\n");

            // Checks run in order and the first match wins: never found, SSL unavailable or no
            // consumer up give UNKNOWN; stale data gives INACTIVE; otherwise ACTIVE.
            if (!factoryThin.isFound(instanceIDint)) {
                if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("Never got data\n");
                instanceDetails.setStatus(UNKNOWN_STATUS);
            }
            else if (!factoryThin.isSslAvailable(instanceIDint)) {
                if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("SSL is down\n");
                instanceDetails.setStatus(UNKNOWN_STATUS);
            }
            else if(!factoryThin.isAnyConsumerUp())
            {
            	if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("Consumer is up\n");
                 instanceDetails.setStatus(UNKNOWN_STATUS);
            }
            else if (factoryThin.getLastDataTime(instanceIDint) < (currentTime - (timeSlice * 2))) {
                if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("Not get data at last time slice, last time stamp " + factoryThin.getLastDataTime(instanceIDint) + " current time " + currentTime +"\n");
                instanceDetails.setStatus(INACTIVE_STATUS);
            }
            else {
            	instanceDetails.setStatus(ACTIVE_STATUS);
            }

            if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("JVM Status "+ instanceDetails.getStatus());
            // An alert goes out only when an instance already in the map changes status.
            if ((oldJvmStatus!= null) && (!instanceDetails.getStatus().equals(oldJvmStatus))) {
                 if (isLoggerLevelFinerEnabled) FpLogger.getLogger().finer("Status changed, the alert is sent");
                 AlertsAvailabilityDataHandler.sendRbdRequestToAlerts(instanceID, instanceType);
            }
        }// for

	}

   
    private void updateCollectorJvmsStatuses(ServerNameAndType collectorHost) {
    	Element statusesNode = null;
    	
		// Any Throwable from the request or the parsing counts as a failure of this collector.
		try {
			statusesNode = getJvmStatusesFromCollector(collectorHost);
		}
		catch (Throwable t) {
			FpLogger.getLogger().warning("7020013", "Failed to get JVM statuses response from collector " + 
				collectorHost.getServerName() + " because of " + t.getMessage(), 
				new String [] {collectorHost.getServerName(), t.getMessage()}, t);
			// Every known instance whose host name and type match this collector's name and server
			// type is marked UNKNOWN and alerted.
			setStatusUnknown(collectorHost.getServerName(), collectorHost.getServerType());
		}
		
		// A response without a statuses child leaves the map untouched.
		if (statusesNode != null) {
    		updateStatuses(statusesNode, collectorHost.getServerType());
		}
    }

    /*
     * Get JVM status
     */
	public static String getJvmStatus(String instanceId) {
		InstanceDetails instdetails =getInstance().jvmStatuses.get(instanceId);
		// An unknown ID yields the empty string, not UNKNOWN; at fine level every stored entry is
		// logged to help trace the miss.
		if (instdetails == null) {
			FpLogger.getLogger().fine("instdetails==null. No status for instanceId " + instanceId); 
			 Iterator iter = getInstance().jvmStatuses.values().iterator();
			 while (iter.hasNext()) {
				 InstanceDetails f = (InstanceDetails) iter.next();
				 FpLogger.getLogger().fine(f.toString());
			 }
			return "";
		}
		return instdetails.getStatus();
	}
	
    /*
     * Get instance details
     */
	public static InstanceDetails getInstanceDetails(String instanceId) {
		// Returns null when the ID has never been stored.
		return getInstance().jvmStatuses.get(instanceId);
	}

    /*
     * Updates statuses from an XML node holding the JVM status subnodes
     */
    public void updateStatuses(Element statusesXml, String instanceType) {
    	// The host name of every entry comes from the statuses node's serverName attribute.
    	String hostName = statusesXml.getAttributeValue("serverName");
    	List<Element> statusesList = statusesXml.getChildren("status");
    	
    	for (Element status : statusesList) {
    		String instanceName = status.getAttributeValue("jvmId");
    		String instanceId = status.getAttributeValue("instanceID");
    		String jvmStatus = status.getAttributeValue("status");
    		
    		// Entries without an instanceID attribute are logged and skipped; a missing status
    		// attribute is stored as UNKNOWN.
    		if (instanceId != null) {
    			if (jvmStatus == null) {
    				jvmStatus = UNKNOWN_STATUS;
    			}
    			
    			InstanceDetails oldInstDetails = jvmStatuses.get(instanceId);
        		String oldJvmStatus = null;

        		if (oldInstDetails != null) {	
    				oldJvmStatus = oldInstDetails.getStatus();

    				// instanceType is the parameter reused across the loop, so once it is filled
    				// in from an earlier entry's stored type or from the database, later entries
    				// in the same call keep that value.
    				if (instanceType == null) {
    					instanceType = oldInstDetails.getInstanceType();
    				}
        		}
        		
        		// The database lookup is the last resort; it can return null, and the entry is
        		// then stored with a null type.
        		if (instanceType == null) {
        			instanceType = getInstanceTypeFromDB(instanceId); 
        		}

        		// A new InstanceDetails replaces the old one rather than updating it in place.
        		InstanceDetails newInstDetails = new InstanceDetails(instanceId, instanceName, instanceType, hostName, null, null, jvmStatus);
    			jvmStatuses.put(instanceId, newInstDetails);
    			
    			// oldJvmStatus is null for a new ID, so unlike the SSL path a first-seen instance
    			// does raise an alert; the ID "NOT FOUND" never does.
    			if (!jvmStatus.equals(oldJvmStatus) && !"NOT FOUND".equals(instanceId)) {
            		AlertsAvailabilityDataHandler.sendRbdRequestToAlerts(instanceId, instanceType);
            	}
    		}
    		else {
    			FpLogger.getLogger().warning("7020015", "Got null instance ID from Collector within status node for JVM name " + 
    					instanceName + " with status " + jvmStatus + ". Ignoring it.", new String [] {instanceName, jvmStatus});
    		}
    	} // for
    }

    private void setStatusUnknown(String collectorHostName, String type) {
		// Entries are changed in place, and each match is alerted even if it was already UNKNOWN.
		for (InstanceDetails instanceDetails : jvmStatuses.values()) {
			String jvmCollectorName = instanceDetails.getHostName();
			
			if (collectorHostName.equals(jvmCollectorName) &&
				(type.equals(instanceDetails.getInstanceType())) ) { 
				instanceDetails.setStatus(UNKNOWN_STATUS);
				AlertsAvailabilityDataHandler.sendRbdRequestToAlerts(instanceDetails.getInstanceId(), instanceDetails.getInstanceType());				
			}
		}
    }
	
    /**
     * Sends get JVM status statuses notification to the collector, and gets the returned, processed (parsed) data.
     * 
     * @param collectorHost name of collector server
     * @return statuses 	node holding JVM statuses (grouped by JVM name)
     */
    public static Element getJvmStatusesFromCollector(ServerNameAndType collectorHost) throws Exception {
    	
        Element statusesNode = null;
        // The request body is a bare request element with id "get-statuses".
        Element root = new Element("request");
        root.setAttribute("id", "get-statuses");
        Document notifyMsg = new Document(root);

        

        ClientData clientData = new ClientData(notifyMsg);
        ClientRequestor requestor;
        
        // JE servers are reached through je-collector-notify at a path ending in JC, DN servers
        // through ds-collector-notify at a path ending in DS; any other type throws before
        // anything is sent.
        if (collectorHost.getServerType().equals("JE")) {
            requestor = new ClientRequestor("je-collector-notify", "/server_n_code/" + collectorHost.getServerName() + "/"
                    + "JC");
        }
        else if (collectorHost.getServerType().equals("DN")) {
            requestor = new ClientRequestor("ds-collector-notify", "/server_n_code/" + collectorHost.getServerName() + "/"
                    + "DS");
        }
        else {
    		String errMsg = "Request for getting JVM statuses from collector of an unsupported instance type";
    		
    		throw new PssInternalException(errMsg);
        }
        
        // Blocks until the collector replies; the returned stream is then parsed as XML.
        clientData = requestor.sendAndReceive(clientData);

        InputStream inputStream = clientData.getReturnedInputStream();
        Document response = (new SAXBuilder()).build(inputStream);
        
        Element error = response.getRootElement().getChild("error");
        // An error element whose code is not "0" becomes an exception carrying its description; a
        // response with no error element is accepted.
        if (error != null) {
	        if (!error.getChildText("code").equals("0")) {
	    		String errMsg = "Request for getting JVM statuses from collector " + collectorHost.getServerName() + 
	    				" of type " + collectorHost.getServerType() + " returned error response with the following description: " + 
	    				error.getChildText("description");
	    		
	    		throw new PssInternalException(errMsg);
	        }
        }
        
        Element responseRoot = response.getRootElement();
        	
        if (responseRoot != null) {
        	// Null when the response has no statuses child; the caller then skips the update.
        	statusesNode = responseRoot.getChild("statuses");
        }
        else {
    		String errMsg = "Invalid JVM-s statuses response was received from collector " + 
    				collectorHost.getServerName() +	" of type " + collectorHost.getServerType() + ": (empty root node)";
    		
    		throw new PssInternalException(errMsg);
        }
    	
    	return statusesNode;
    }

    // Returns the instance type correlated to the given instance ID, as read from the database.
    private String getInstanceTypeFromDB(String instanceId)
    {
        try
        {
            QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);

            List<BindVariable> bindVarsList = new ArrayList<BindVariable>(1);

            // The instance ID is bound as the single VARCHAR parameter at position 1.
            bindVarsList.add(new BindVariable(1,instanceId,"VARCHAR"));
            
            queryBuilder.addPreDefinedRequest("GetInstanceType", GET_INSTANCE_TYPE_PDQ, "tp_je_predefined_queries.xml", null, null, bindVarsList);
            Document doc = queryBuilder.runRequestInFocal();

	        Element rowsets = doc.getRootElement();
	        Element rowset = rowsets.getChild("rowset");
	        Element row = rowset.getChild("row");
       	    // Only the first row's INST_TYPE value is returned.
       	    return row.getChildText(INSTANCE_TYPE_FIELD);
       	    
        }
        catch (PssInternalException e) {
            // A query failure is logged and gives null, which updateStatuses then stores as the
            // type.
            FpLogger.getLogger().severe("-1", "Unable to run predefined query " + GET_INSTANCE_TYPE_PDQ, null, e);
            return null;
        }
    }
    
}
