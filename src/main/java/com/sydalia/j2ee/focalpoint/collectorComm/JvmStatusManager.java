/*
 * Keeps an in-memory map from instance id to InstanceDetails holding each JVM's status, shared
 * through one eagerly created instance. The run loop polls every collector host once a minute for
 * its statuses node and merges it through updateStatuses, which live pushes from CollectorManager
 * also call. When a collector cannot be reached, all of its known instances are marked UNKNOWN.
 * Each status change is passed to the alerts handler by instance id. Writers are synchronized
 * methods, while readers use the concurrent map directly.
 */
package com.sydalia.j2ee.focalpoint.collectorComm;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.InstanceUtils.InstanceDetails;
import com.sydalia.j2ee.focalpoint.communication.alerts.AlertsAvailabilityDataHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

//This is a class that accesses the Collectors to get JVM statuses
//It contains a hash mapping instance IDs to instance details. It can be
//periodically triggered to re-initialize its internal structures
//by getting the JVM statuses from all the Collectors
public class JvmStatusManager implements Runnable
{
    /**
     * Created at class load, so getInstance never returns null and every caller shares the same
     * map.
     */
    private static JvmStatusManager instance = new JvmStatusManager();
    
    /**
     * Keyed by instance id. updateStatuses replaces an entry whole, while setStatusUnknown changes
     * the status of existing entries in place.
     */
    private Map<String, InstanceDetails> jvmStatuses = new ConcurrentHashMap<String, InstanceDetails>();
    
    public static final String ACTIVE_STATUS = "ACTIVE";
    
    public static final String INACTIVE_STATUS = "INACTIVE";
    
    public static final String UNMONITORED_STATUS = "UNMONITORED";
    
    public static final String UNKNOWN_STATUS = "UNKNOWN";
    
    private JvmStatusManager()
    {}
    
    public static JvmStatusManager getInstance()
    {
        return instance;
    }
    
    /**
     * Each pass polls all collectors and then sleeps one minute. The loop has no exit condition,
     * and any exception from the sleep simply starts the next pass.
     */
    public void run()
    {
        FpLogger.getLogger().fine("JVM status manager started running");
        
        while (true)
        {
            updateJvmsStatusesFromAllTheCollectors();
            
            try
            {
                FpLogger.getLogger().fine("JVM status manager has gone to sleep.");
                // sleep for 1 min
                Thread.sleep(60000);
            }
            catch (Exception e)
            {
            }
        }
    }
    
    // Initializes JVM-to-status maps with the current statuses (retrieved from Collectors)
    private void updateJvmsStatusesFromAllTheCollectors()
    {
        try
        {
            // A failure to list the collectors skips this whole pass. An error from one collector
            // is handled inside updateCollectorJvmsStatuses and does not stop the others.
            List<String> collectorList = CollectorUtils.getCollectorsList();
            for (String hostName : collectorList)
            {
                updateCollectorJvmsStatuses(hostName);
            }
        }
        catch (Exception e)
        {
            FpLogger.getLogger()
                    .severe("7020012", "Failed to initialize JVM-s statuses", null, e);
        }
    }
    
    private void updateCollectorJvmsStatuses(String collectorHostName)
    {
        Element statusesNode = null;
        try
        {
            statusesNode = CollectorUtils.getJvmStatusesFromCollector(collectorHostName);
        }
        catch (Throwable t)
        {
            FpLogger.getLogger()
                    .severe("7020013", "Failed to get JVM statuses response from collector " + 
                    		collectorHostName + 
                    		" because of " + t.getMessage(), new String[] {collectorHostName, t.getMessage()}, t);
            // On any failure statusesNode stays null, so the update below is skipped and only the
            // UNKNOWN marking applies.
            setStatusUnknown(collectorHostName);
        }
        if (statusesNode != null)
        {
            updateStatuses(statusesNode);
        }
    }
    
    public static String getJvmStatus(String instanceId)
    {
        InstanceDetails instdetails = getInstance().jvmStatuses.get(instanceId);
        if (instdetails == null)
        {
            // An id that was never reported yields an empty string, not null or UNKNOWN.
            return ("");
        }
        return (instdetails.getStatus());
    }
    
    public static InstanceDetails getInstanceDetails(String instanceId)
    {
        return getInstance().jvmStatuses.get(instanceId);
    }
    
    // This method exists to support living update of the statuses like we get it from a Collector when it reports
    // a JVM status change.
    // It gets statuses data of all the jvm-s reported by one Collector
    @SuppressWarnings("unchecked")
    public synchronized void updateStatuses(Element statusesXml)
    {
    	// The serverName attribute becomes the host name of every entry from this node, and
    	// setStatusUnknown later matches on it.
    	String hostName = statusesXml.getAttributeValue("serverName");
            List<Element> statusesList = (List<Element>) statusesXml.getChildren("status");
            for (Element status : statusesList)
            {
                String instanceName = status.getAttributeValue("jvmId");
                String instanceId = status.getAttributeValue("instanceID");
                String jvmStatus = status.getAttributeValue("status");
                if (instanceId != null)
                {
                    if (jvmStatus == null)
                    {
                        // A status node with no status attribute is stored as UNKNOWN.
                        jvmStatus = "UNKNOWN";
                    }
                    InstanceDetails oldInstDetails = jvmStatuses.get(instanceId);
                    String oldJvmStatus = null;
                    if (oldInstDetails != null)
                    {
                    	oldJvmStatus = oldInstDetails.getStatus();
                    }
                    // The replacement is built only from this node's attributes, so nothing from
                    // the old entry carries over.
                    InstanceDetails newInstDetails = new InstanceDetails(instanceId, instanceName, hostName, null, null, jvmStatus);
                    jvmStatuses.put(instanceId, newInstDetails);
                    // Alerts fire only on a change: old ACTIVE and new INACTIVE notifies, while
                    // ACTIVE to ACTIVE does not. A first sighting notifies because the old status
                    // is null. The id "NOT FOUND" is stored but never alerted.
                    if (jvmStatus.equals(oldJvmStatus) == false && !"NOT FOUND".equals(instanceId))
                    {
                        AlertsAvailabilityDataHandler.sendRbdRequestToAlerts(instanceId);
                    }
                }
                else
                {
                    FpLogger.getLogger().warning("7020015",
                            "Got null instance ID from Collector within status node for JVM name " + 
                            instanceName + " with status " + jvmStatus + ". Ignoring it.",
                            new String[] {instanceName, jvmStatus});
                }
            }
        }
    
    
        /**
         * Marks every known instance of the given host UNKNOWN in place and notifies alerts for
         * each one, even if it was already UNKNOWN; instances not yet in the map are not affected.
         */
        private synchronized void setStatusUnknown(String collectorHostName)
        {
            for (InstanceDetails instanceDetails : jvmStatuses.values())
            {
                String jvmCollectorName = instanceDetails.getHostName();
                if (collectorHostName.equals(jvmCollectorName))
                {
                    instanceDetails.setStatus("UNKNOWN");
                	AlertsAvailabilityDataHandler.sendRbdRequestToAlerts(instanceDetails.getInstanceId());
                }
            }
        }
    }
