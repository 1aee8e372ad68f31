/*
 * Handles an informer SLA configuration request by reading the mode and instance id from the
 * request XML and ignoring uninstall events. Otherwise it turns the rows of a predefined query
 * into one SLA string and stores it in the registry under each affected cluster. It then notifies
 * the collectors and writes the success response. Any failure after the uninstall check is logged
 * and rethrown as a PssInternalException with code 7020058.
 */
package com.sydalia.tpm.expert.j2ee.informer;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.QueryUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Handles PS SLA configuration change event passed from the Informer injection.
 * 
 */
public class SLAConfigChangeHandler extends TimeSliceConfigChangeHandler implements ServerClassInterface {
	private static final String PDQ_SLA_QUERY_NAME = "GetSLAConfig";
	private static final String J2EE_CLUSTERS_REG_PATH =  "registry/clusters/j2ee/";
	private static final String COLLECTOR_XML_SLA_REG_PATH = "/collector/agent-config/slaSettings/";

    /**
     * Shared state between serverClassFunction and getDistinctClusters: it is reassigned on every
     * non-uninstall request, before updateRegistry reads it.
     */
    List<ClusterInstanceInfo> allServerClusterInstancesList = new ArrayList<ClusterInstanceInfo>();

    public SLAConfigChangeHandler() throws PssInternalException {}

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws PssInternalException {
		String inputXml = "";
		String requestType = "";
		Element requestRoot = null;
		String instanceId = null;

		// With null data, the event checks get an empty mode and a null id, and writeSuccess later
		// does nothing.
		if (data != null) {
			Document requestDoc = data.getXml();
			inputXml = new XMLOutputter().outputString(requestDoc);
			requestRoot = requestDoc.getRootElement();
			// get request parameters
			requestType = requestRoot.getChildText(WORK_MODE_TAG);
			instanceId = getInstanceIdFromRequest(requestRoot);
		}
		FpLogger.getLogger().fine("SLAConfigChangeHandler invoked " + inputXml);
		if (isInstanceUninstallEvent(requestType, instanceId)) {
			FpLogger.getLogger().fine("SLAeConfigChangeHandler: got instance uninstall event. Do nothing.");
		} else {
			try {
				String slaConfig = buildSlaConfigString();
				FpLogger.getLogger().fine("slaConfig = " + slaConfig);
				// An installation event limits the update to the cluster of that one instance; any
				// other event covers every cluster instance returned for the environment.
				if (isInstanceInstallationEvent(requestType, instanceId)) {
					FpLogger.getLogger().fine("TimeSliceConfigChangeHandler: got instance installation event");
					ClusterInstanceInfo clusterInstanceInfo = queryServerClusterDetailsForInstance(instanceId);
					// this list is the same data structure with a single entry. Useful for getDistinctClusters.
					allServerClusterInstancesList = new ArrayList<ClusterInstanceInfo>(1);
					allServerClusterInstancesList.add(clusterInstanceInfo);
				} else {
					FpLogger.getLogger().fine("TimeSliceConfigChangeHandler: got non intallation event");
					allServerClusterInstancesList = queryAllServerClusterInstancesForEnv(null);
				}
				// Uses the list assigned just above, so this must stay after the branch.
				updateRegistry(slaConfig);
				notifyCollectors(allServerClusterInstancesList, "potential SLA change");
				writeSuccess(data);
			} catch (Exception e) { // catch any exception, wrap as PssInternal and rethrow
				// Kept as a string so the same value serves the log and, parsed to an int, the
				// exception.
				String errorCode = "7020058";
				FpLogger.getLogger().severe(errorCode, e);
				throw new PssInternalException(Integer.parseInt(errorCode), e.getMessage());
			}
		}
	}

	/**
	 * Returns "" when the query yields no rows.
	 */
	private String buildSlaConfigString() throws Exception {
		List<SLAInfo> rows =  (List<SLAInfo>)QueryUtilities.runQuery(PDQ_SLA_QUERY_NAME,"tp_je_predefined_queries.xml", null, null, SLAInfo.class);
		String result = "";
		for (SLAInfo row: rows) {
			// Example: pattern "/buy*", yellow "2", red "5" appends "'/buy*'=2,5;".
			result += "'" + row.pattern + "'=" + row.yellow + "," + row.red + ";";
		}
		return result;
	}

	private void updateRegistry(String slaConfig) throws PssInternalException {
		Set<String> clusterSet = getDistinctClusters();
		for (String cluster: clusterSet) {
			String clusterSlaRegistryPath = J2EE_CLUSTERS_REG_PATH + cluster + COLLECTOR_XML_SLA_REG_PATH;
			String regSlaConfig = null;
			try {
				// A missing node throws, which leaves regSlaConfig null.
				regSlaConfig = QuickRegistry.getValue(clusterSlaRegistryPath);
			} catch (PssInternalException pse) { // node not found
				FpLogger.getLogger().fine("SLAConfigChangeHandler updateRegistry: SLA value not found in the cluster registry. Will be added: " + slaConfig);
			}

			// A null or different stored value triggers a write; an equal one skips it.
			if (!slaConfig.equals(regSlaConfig)) {
				FpLogger.getLogger().fine("SLAConfigChangeHandler updateRegistry: QuickRegistry.setValue(" + clusterSlaRegistryPath + ", " + slaConfig + ")");
				QuickRegistry.setValue(clusterSlaRegistryPath, slaConfig);
			}
		}
	}

	/**
	 * The set removes duplicates, so each cluster path is read and written at most once per
	 * request.
	 */
	private Set<String> getDistinctClusters() {
		Set<String> clusterSet =  new HashSet<String>();
		for (ClusterInstanceInfo info: allServerClusterInstancesList) {
			clusterSet.add(info.getClusterName());
		}
		return clusterSet;
	}
}
