/*
 * Handles an informer event about SLA settings. It builds one SLA string from the GetSLAConfig
 * predefined query, writes that string into the registry of each affected J2EE cluster, and then
 * notifies the collectors. An installation event narrows the affected instances to the installed
 * one, any other event that is not an uninstall takes every instance, and uninstall events are
 * ignored. serverClassFunction stores the instance list in allServerClusterInstancesList before it
 * calls updateRegistry, because getDistinctClusters reads that field rather than taking a
 * parameter.
 */
package com.sydalia.j2ee.focalpoint.informer;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 *
 * This class is called by the informer if there is some change in the
 * SLA configuration. It writes the SLA configuration to the registry of
 * each affected cluster and notifies the collectors.
 * Instance uninstall events are ignored.
 * 	
 */
public class SLAConfigChangeHandler extends TimeSliceConfigChangeHandler implements ServerClassInterface {

    private static final String PDQ_SLA_QUERY_NAME = "GetSLAConfig";
    private static final String J2EE_CLUSTERS_REG_PATH = "registry/clusters/j2ee/";
    private static final String COLLECTOR_XML_SLA_REG_PATH = "/collector/agent-config/slaSettings/";
    
    /**
     * Shared by serverClassFunction and getDistinctClusters, and replaced on each handled event,
     * so it keeps the last event's instances between calls.
     */
    List<ClusterInstanceInfo> allServerClusterInstancesList = new ArrayList<ClusterInstanceInfo>();

    public SLAConfigChangeHandler() throws PssInternalException {
        super();
    }

    /**
     * The informer callback function for any change in the SLA
     * configuration.
     * 
     * This method updates the SLA setting in the cluster registry and
     * notifies the collectors.
     */
    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException {
        Document requestDoc;
        String instanceId;
        String inputXml = "";
        String requestType = "";
        Element requestRoot = null;
        
        // With no request, requestType stays empty and instanceId stays null, yet both still go
        // through the uninstall and installation checks; writeSuccess then writes nothing.
        if (data != null) {
        	requestDoc = data.getXml();
        	inputXml = new XMLOutputter().outputString(requestDoc);
        	
        	requestRoot = requestDoc.getRootElement();
        	requestType = requestRoot.getChildText(WORK_MODE_TAG);
        	instanceId = getInstanceIdFromRequest(requestRoot);
        	
        } else {
        	// if data == null do nothing. 
        	instanceId = null;
        }
        
        FpLogger.getLogger().fine("SLAConfigChangeHandler invoked " + inputXml);
        
        if(isInstanceUninstallEvent(requestType, instanceId)){
        	FpLogger.getLogger().fine("SLAeConfigChangeHandler: got instance uninstall event. Do nothing.");
        }
        else
        {
	        try {
	        	String slaConfig = buildSlaConfigString();
	        	FpLogger.getLogger().fine("slaConfig = " + slaConfig);
	        	
	        	if(isInstanceInstallationEvent(requestType, instanceId)){
	        		FpLogger.getLogger().fine("TimeSliceConfigChangeHandler: got instance installation event");
	        		ClusterInstanceInfo clusterInstanceInfo = queryServerClusterDetailsForInstance(instanceId);
	            	allServerClusterInstancesList = new ArrayList<ClusterInstanceInfo>(1);
	            	allServerClusterInstancesList.add(clusterInstanceInfo);
	        	}
	        	else
	        	{
	        		FpLogger.getLogger().fine("TimeSliceConfigChangeHandler: got non intallation event");
					// sending null causes cluster instance list to populate with all
					// instances
					allServerClusterInstancesList = queryAllServerClusterInstancesForEnv(null);
	        	}
	        	
				
				// Order matters: the list is assigned first because updateRegistry finds clusters
				// through the field, and the registry is updated before the collectors are told.
				updateRegistry(slaConfig);
				notifyCollectors(allServerClusterInstancesList, "potential SLA change");
	
	        	writeSuccess(data);
	        } catch (Exception e) {
	            // Any failure above, from the query to the reply, is logged and rethrown with this
	            // code, used as a string for the log and parsed to an int for the exception.
	            String errorCode = "7020058";
	            FpLogger.getLogger().severe(errorCode, e);
	            throw new PssInternalException(Integer.parseInt(errorCode), e.getMessage());
	        }
        }
    }

	/**
	 * Query the SLA configuration from Focal Point and
	 * return the SLA config in the following format:
	 * 
	 * '/GlssServlet'=20,40;'/EssServlet'=10,30;'URIActionMapper.jsp'=1,2;
	 * 
	 */
	private String buildSlaConfigString() throws Exception {

		@SuppressWarnings({ "rawtypes", "unchecked" })
		List<SLAInfo> rows = (List<SLAInfo>) QueryUtilities.runQuery(PDQ_SLA_QUERY_NAME, null, null,
				SLAInfo.class);

		String result = "";

		for (SLAInfo row : rows) {
			// Each row adds 'pattern'=yellow,red; in query order. For example, rows (/a,20,40) and
			// (x.jsp,1,2) give '/a'=20,40;'x.jsp'=1,2;, no rows give an empty string, and a null
			// column appears as the text null.
			result += "'" + row.pattern + "'=" + row.yellow + "," + row.red + ";";
		}

		return result;
	}

	private void updateRegistry(String slaConfig) throws PssInternalException {

		Set<String> clusterSet = getDistinctClusters();

		for (String cluster : clusterSet) {
			// For cluster c1 this gives
			// registry/clusters/j2ee/c1/collector/agent-config/slaSettings/.
			String clusterSlaRegistryPath = J2EE_CLUSTERS_REG_PATH + cluster
					+ COLLECTOR_XML_SLA_REG_PATH;

			String regSlaConfig = null;
			
			// A failed read counts as a missing value: regSlaConfig stays null, so the comparison
			// below fails and the value is written.
			try {
				regSlaConfig = QuickRegistry.getValue(clusterSlaRegistryPath);
			} catch (PssInternalException pse) {
				FpLogger.getLogger().fine("SLAConfigChangeHandler updateRegistry: SLA value not found in the cluster registry. Will be added: " +
						slaConfig);
			}
			
			// Writes only when the stored value differs, so clusters that already hold it are left
			// alone.
			if (!slaConfig.equals(regSlaConfig)) {
				FpLogger.getLogger().fine("SLAConfigChangeHandler updateRegistry: QuickRegistry.setValue("+
						clusterSlaRegistryPath + ", " + slaConfig + ")");
				QuickRegistry.setValue(clusterSlaRegistryPath, slaConfig);
			}
		}
	}

	/**
	 * Instances of the same cluster collapse into one entry, so each cluster's registry is written
	 * at most once per event.
	 */
	private Set<String> getDistinctClusters() {
		Set<String> clusterSet = new HashSet<String>();

		for (ClusterInstanceInfo info : allServerClusterInstancesList) {
			clusterSet.add(info.getClusterName());
		}

		return clusterSet;
	}

}
