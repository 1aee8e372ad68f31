/*
 * Finds the J2EE instances behind a cluster, behind a major instance, or for a single instance.
 * Each lookup runs a predefined query from tp_je_predefined_queries.xml through a fresh
 * QueriesBuilder and checks the reply's error code. It then turns every row under the reply's
 * rowset into an InstanceDetails of type "JE". getRepresentativeInstanceIdByCluster adds a ranking
 * on top: it consults JvmStatusManager for live details and falls back to getInstancesByClusterID
 * when none are found. getInstanceList picks one of the lookups from string flags, and no state is
 * kept between calls.
 */
package com.sydalia.tpm.expert.j2ee.InstanceUtils;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.shared.JvmStatusManager;
import com.sydalia.tpm.shared.FpLogger;
import com.sydalia.tpm.shared.RequestParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class InstanceRepresentative 
{
	/**
	 * Each query name is passed as both the request id and the query name to addPreDefinedRequest,
	 * so the same string identifies the request and selects the query.
	 */
	private static final String GET_JVMs_BY_CLUSTER_ID_PDQ = "getInstancesByCluster";
	private static final String GET_JVMs_BY_MAJOR_JVM_ID_PDQ = "getInstancesByMajorInstanceID";
	private static final String GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ = "getInstancesAndServerByClusterId";
	
	/**
	 * Column element names read from each row with getChildText; a row lacking a column yields
	 * null for that field of the InstanceDetails.
	 */
	private static final String CLS_NAME_FIELD = "CLS_NAME";
	private static final String SREVER_NAME_FIELD = "SRV_NAME";
	private static final String CLS_ID_FIELD = "CLS_ID";
	private static final String INSTANCE_NAME_FIELD = "INST_NAME";
	private static final String INSTANCE_ID_FIELD = "INST_ID";

	/*
	 *	Get the instance which will represent the cluster
	 */
	public static InstanceDetails getRepresentativeInstanceIdByCluster(String clusterId) throws PssInternalException
	{
		// A new builder per call, so concurrent lookups share no request state.
		QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		parameters.put("CLUSTER_ID", clusterId);
		queryBuilder.addPreDefinedRequest(GET_JVMs_BY_CLUSTER_ID_PDQ, 	GET_JVMs_BY_CLUSTER_ID_PDQ, 
										  "tp_je_predefined_queries.xml", null, parameters, null);
		Document doc = queryBuilder.runRequestInFocal();

		// A nonzero error code is logged with its description and turned into an exception, so
		// callers never receive rows from a failed query.
		if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
		{
			FpLogger.getLogger().severe("-1","Unable to run predefined query = " +
				GET_JVMs_BY_CLUSTER_ID_PDQ + "\n" +
				RequestParser.getErrorDescription(doc.getRootElement()), null);
			throw new PssInternalException("Unable to run predefined query " + GET_JVMs_BY_CLUSTER_ID_PDQ);
		}

		Element rowsets = doc.getRootElement();
		// JDOM getChild returns only the first "rowset" child, so rows from any further rowsets
		// are ignored.
		Element rowset = rowsets.getChild("rowset");
		
		List<Element> rows = rowset.getChildren("row");
		// Holds the first row that JvmStatusManager has details for, whatever its status, as the
		// fallback when no row is ACTIVE.
		InstanceDetails potentialInstance = null;
		for (Element row : rows)
		{
			String instanceId = row.getChildText(INSTANCE_ID_FIELD);
			// Rows for which this returns null take no part in either choice below.
			InstanceDetails instDetails = JvmStatusManager.getInstanceDetails(instanceId);
			if ((potentialInstance == null) && (instDetails != null))
			{
				potentialInstance = instDetails;
			}
			// The first ACTIVE row ends the scan. For rows A (STOPPED), B (ACTIVE), C (ACTIVE), B
			// is returned; if none were ACTIVE, A would be. Only this path stamps the cluster id
			// onto the details.
			if ((instDetails != null) && 
				(instDetails.getStatus().equals("ACTIVE")))
			{
				instDetails.setClusterId(clusterId);
				FpLogger.getLogger().fine("-1","Representative Instance By Cluster: " + instDetails.toString(), null);
				return instDetails;
			}
		}
		if (potentialInstance != null)
		{
			FpLogger.getLogger().fine("-1","Representative Instance By Cluster: " + potentialInstance.toString(), null);
			return potentialInstance;
		}
		//No known instance was found for the requested cluster,
		//so fall back to the first instance returned by the cluster query.
		List<InstanceDetails> clusterInstances = getInstancesByClusterID(clusterId);
		// An empty cluster yields null, so callers must handle a null representative.
		if (clusterInstances.isEmpty())
		{
			return null;
		}
		// Unlike the branches above, these details come straight from the query rows, with the
		// cluster id and name read from each row rather than from JvmStatusManager.
		InstanceDetails instDetails = clusterInstances.get(0);
		FpLogger.getLogger().fine("-1","Representative Instance By Cluster: " + instDetails.toString(), null);
		return instDetails;
	}
	
	/**
	 * The cluster id and name given by the caller are stamped onto every result; only the instance
	 * id, name and server name come from the rows.
	 */
	public static List<InstanceDetails> getInstancesByMajorInstanceID(String majorInstanceId, 
															   String majorClusterName,
															   String majorClusterId) throws PssInternalException
	{
		QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		parameters.put("INSTANCE_ID", majorInstanceId);
		queryBuilder.addPreDefinedRequest(GET_JVMs_BY_MAJOR_JVM_ID_PDQ, 	GET_JVMs_BY_MAJOR_JVM_ID_PDQ, 
										  "tp_je_predefined_queries.xml", null, parameters, null);
		Document doc = queryBuilder.runRequestInFocal();
		
		if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
		{
			FpLogger.getLogger().severe("-1","Unable to run predefined query = " +
				GET_JVMs_BY_MAJOR_JVM_ID_PDQ + "\n" +
				RequestParser.getErrorDescription(doc.getRootElement()), null);
			throw new PssInternalException("Unable to run predefined query " + GET_JVMs_BY_MAJOR_JVM_ID_PDQ);
		}
		
		Element rowsets = doc.getRootElement();
		Element rowset = rowsets.getChild("rowset");
		
		List<Element> rows = rowset.getChildren("row");
		List<InstanceDetails> instancesDetails = new ArrayList<InstanceDetails>();
		for (Element row : rows)
		{
			InstanceDetails instDetails =
				new InstanceDetails(row.getChildText(INSTANCE_ID_FIELD),
				    row.getChildText(INSTANCE_NAME_FIELD),
				    "JE",
				    row.getChildText(SREVER_NAME_FIELD),
				    majorClusterId,
				    majorClusterName,
				    null);
			if (instDetails != null)
			{
				instancesDetails.add(instDetails);
			}
		}
		return instancesDetails;
	}

	/**
	 * Each row supplies its own cluster id and name, so results can be built without the caller
	 * knowing the cluster name.
	 */
	public static List<InstanceDetails> getInstancesByClusterID(String clusterId) throws PssInternalException
	{
		QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
		Hashtable<String,String> parameters = new Hashtable<String,String>();
		parameters.put("CLUSTER_ID", clusterId);
		queryBuilder.addPreDefinedRequest(GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ, 	GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ, 
										  "tp_je_predefined_queries.xml", null, parameters, null);
		Document doc = queryBuilder.runRequestInFocal();
		
		if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
		{
			FpLogger.getLogger().severe("-1","Unable to run predefined query = " +
				GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ + "\n" +
                   RequestParser.getErrorDescription(doc.getRootElement()), null);
			throw new PssInternalException("Unable to run predefined query " + GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ);
		}
		
		Element rowsets = doc.getRootElement();
		Element rowset = rowsets.getChild("rowset");
		
		List<Element> rows = rowset.getChildren("row");
		List<InstanceDetails> instancesDetails = new ArrayList<InstanceDetails>();
		for (Element row : rows)
		{
			InstanceDetails instDetails =
				new InstanceDetails(row.getChildText(INSTANCE_ID_FIELD),
				                        row.getChildText(INSTANCE_NAME_FIELD),
				                        "JE",
				                        row.getChildText(SREVER_NAME_FIELD),
				                        row.getChildText(CLS_ID_FIELD),
				                        row.getChildText(CLS_NAME_FIELD),
				                        null);
			if (instDetails != null)
			{
				instancesDetails.add(instDetails);
			}
		}
		return instancesDetails;
	}
	
	/**
	 * Flags are compared to the exact string "true", so "TRUE" or "yes" count as false. If
	 * isMajorInstance is "true", isCluster is never examined. When both flags are false, no query
	 * runs and a one-element list is built from the caller's own values.
	 */
	public static List<InstanceDetails> getInstanceList(String isCluster, String isMajorInstance,
											            String instanceID,   String instanceName,
											            String clusterId,    String clusterName,
											            String serverName) throws PssInternalException
	{
		List<InstanceDetails> instancesDetailsList = null;
		if (isMajorInstance.equals("true"))
		{
			instancesDetailsList = getInstancesByMajorInstanceID(instanceID, clusterName,
					clusterId);
		}
		else if (isCluster.equals("true"))
		{
			instancesDetailsList = getInstancesByClusterID(clusterId);
		}
		else
		{
			// The single-instance branch trusts the caller's values, for example
			// ("i1","inst","JE","srv1","c1","cl") in one list.
			InstanceDetails instDetails = new InstanceDetails(instanceID,
	                                                          instanceName,
	                                                          "JE",
	                                                          serverName,
	                                                          clusterId,
	                                                          clusterName,
	                                                          null);
			instancesDetailsList = new ArrayList<InstanceDetails>();
			instancesDetailsList.add(instDetails);
		}
		return instancesDetailsList;
	}
}
