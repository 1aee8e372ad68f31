/*
 * Resolves J2EE instances for the focal point by running predefined repository queries through
 * QueriesBuilder and turning each returned row into an InstanceDetails. Every query method follows
 * the same path: it puts one named parameter into a Hashtable, runs the named request from
 * in_je_predefined_queries.xml, throws if the result carries a non-zero error code, and then walks
 * the root -> rowset -> row elements. getRepresentativeInstanceIdByCluster checks the live
 * registry in JvmStatusManager before it falls back to getInstancesByClusterID. getInstanceList
 * picks one of the lookups from string flags. All methods are static and share no state beyond the
 * constants.
 */
package com.sydalia.j2ee.focalpoint.InstanceUtils;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.collectorComm.JvmStatusManager;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class InstanceRepresentative {
    
    
    /**
     * Names of the predefined queries; each name is passed as both of the first two arguments to
     * addPreDefinedRequest.
     */
    private static final String GET_JVMs_BY_CLUSTER_ID_PDQ = "getInstancesByCluster";
    private static final String GET_JVMs_BY_MAJOR_JVM_ID_PDQ = "getInstancesByMajorInstanceID";
    private static final String GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ = "getInstancesAndServerByClusterId";

    
    /**
     * Column names read from each row element with getChildText; a column missing from a row gives
     * null for that InstanceDetails field.
     */
    private static final String CLS_NAME_FIELD = "CLS_NAME";
    private static final String SREVER_NAME_FIELD = "SRV_NAME";
    private static final String CLS_ID_FIELD = "CLS_ID";
    private static final String INSTANCE_NAME_FIELD = "INST_NAME"; 
    private static final String INSTANCE_ID_FIELD = "INST_ID";

       
    /**
     * Picks one instance to stand for a cluster. Example: rows A (registered, status INACTIVE), B
     * (not registered) and C (registered, ACTIVE) return C with its cluster id set. Without C, A
     * is returned. If no row is registered in JvmStatusManager, a second query runs and its first
     * row is returned. The result is null when that query also finds nothing.
     */
    public static InstanceDetails getRepresentativeInstanceIdByCluster(String clusterId) throws PssInternalException
    {
        // Create a query to retrieve an instance from this cluster
        QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        
        // CLUSTER_ID is the parameter name the predefined query expects.
        Hashtable<String, String> parameters = new Hashtable<String, String> ();
        parameters.put("CLUSTER_ID", clusterId);

        queryBuilder.addPreDefinedRequest(GET_JVMs_BY_CLUSTER_ID_PDQ, GET_JVMs_BY_CLUSTER_ID_PDQ, "in_je_predefined_queries.xml", null, parameters, null);

        Document doc = queryBuilder.runRequestInFocal();
        // A non-zero error code is logged and turned into an exception, so callers never get rows
        // from a failed query.
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
        {
            FpLogger.getLogger().severe("-1" , "Unable to run predefined query = " +
                    GET_JVMs_BY_CLUSTER_ID_PDQ + "\n" + RequestParser.getErrorDescription(doc.getRootElement()),
            null);
            throw new PssInternalException("Unable to run predefined query " + GET_JVMs_BY_CLUSTER_ID_PDQ);
        }
        
        Element rowsets   = doc.getRootElement();
        // Expected result shape is root -> rowset -> row elements, one row per instance.
        Element rowset    = rowsets.getChild("rowset");
        @SuppressWarnings("unchecked")
        List<Element> rows = rowset.getChildren("row");
        
        InstanceDetails potentialInstance = null;
        
        // Try to get an *ACTIVE* instance
        for (Element row : rows) 
        {
            // The literal "INST_ID" is the same column as INSTANCE_ID_FIELD.
            String instanceId = row.getChildText("INST_ID");
            InstanceDetails instDetails = JvmStatusManager.getInstanceDetails(instanceId);
            // Only the first registered row is kept as a fallback, whatever its status.
            if ((potentialInstance == null) && (instDetails != null)) {
                potentialInstance = instDetails;    // Prefer already registered to others
            }
            
            // setClusterId is applied only on this ACTIVE path; the fallback results are returned
            // without it.
            if (instDetails != null && instDetails.getStatus().equals("ACTIVE")) {
                instDetails.setClusterId(clusterId);
                FpLogger.getLogger().fine("-1" , "Representative Instance By Cluster: " + instDetails.toString() , null);
                return instDetails;
            }
        }
        if (potentialInstance != null) {    // We found only non active instances
            FpLogger.getLogger().fine("-1" , "Representative Instance By Cluster: " + potentialInstance.toString() , null);
            return potentialInstance;
        }
        
        // We could not find *ANY* instance that belongs to that cluster in the JVM Status manager - we better go to the repository ourselves for a representative - just the first one we find
        List<InstanceDetails> clusterInstances = getInstancesByClusterID(clusterId);
        // An empty cluster gives null rather than an exception, so callers must check for null.
        if (clusterInstances.isEmpty()) {
            return null;
        }
        InstanceDetails instDetails = clusterInstances.get(0);
        
        FpLogger.getLogger().fine("-1" , "Representative Instance By Cluster: " + instDetails.toString() , null);
        return instDetails;
    }

    
    /**
     * Lists the instances under a major instance by INSTANCE_ID. Cluster id and name come from the
     * arguments rather than from the rows, and status is left null. A query with no rows returns
     * an empty list, never null.
     */
    public static List<InstanceDetails> getInstancesByMajorInstanceID(String majorInstanceId, String majorClusterName, String majorClusterId) throws PssInternalException
    {
        // Create a query to retrieve the instances of this major instance
        QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        Hashtable<String, String> parameters = new Hashtable<String, String> ();
        parameters.put("INSTANCE_ID", majorInstanceId);

        queryBuilder.addPreDefinedRequest(GET_JVMs_BY_MAJOR_JVM_ID_PDQ, GET_JVMs_BY_MAJOR_JVM_ID_PDQ, "in_je_predefined_queries.xml", null, parameters, null);

        Document doc = queryBuilder.runRequestInFocal();
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
        {
            FpLogger.getLogger().severe("-1" , "Unable to run predefined query = " +
                    GET_JVMs_BY_MAJOR_JVM_ID_PDQ + "\n" + RequestParser.getErrorDescription(doc.getRootElement()),
                    null);
            throw new PssInternalException("Unable to run predefined query " + GET_JVMs_BY_MAJOR_JVM_ID_PDQ);
        }
        
        Element rowsets    = doc.getRootElement();
        Element rowset     = rowsets.getChild("rowset");
        @SuppressWarnings("unchecked")
        List<Element> rows = rowset.getChildren("row");
        
        List<InstanceDetails> instancesDetails = new ArrayList<InstanceDetails> ();
        
        for (Element row : rows) 
        {
            // Constructor argument order is id, name, server, cluster id, cluster name, status.
            InstanceDetails instDetails = new InstanceDetails (row.getChildText(INSTANCE_ID_FIELD), row.getChildText(INSTANCE_NAME_FIELD), row.getChildText(SREVER_NAME_FIELD),
                                                               majorClusterId, majorClusterName, null);
            if (instDetails != null) {
                instancesDetails.add(instDetails);
            }
        }
        return instancesDetails;
    }

    
    /**
     * Lists every instance of a cluster with its server. Unlike the major-instance lookup, the
     * cluster id and name are read from each row's CLS_ID and CLS_NAME columns. No rows gives an
     * empty list.
     */
    public static List<InstanceDetails> getInstancesByClusterID(String clusterId) throws PssInternalException
    {
        // Create a query to retrieve the instances of this cluster
        QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        
        Hashtable<String, String> parameters = new Hashtable<String, String> ();
        parameters.put("CLUSTER_ID", clusterId);

        queryBuilder.addPreDefinedRequest(GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ, GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ, "in_je_predefined_queries.xml", null, parameters, null);

        Document doc = queryBuilder.runRequestInFocal();
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0)
        {
            FpLogger.getLogger().severe("-1" , "Unable to run predefined query = " +
                    GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ + "\n" + RequestParser.getErrorDescription(doc.getRootElement()),
                    null);
            throw new PssInternalException("Unable to run predefined query " + GET_JVMs_AND_SERVER_BY_CLUSTER_ID_PDQ);
        }
        
        Element rowsets    = doc.getRootElement();
        Element rowset     = rowsets.getChild("rowset");
        @SuppressWarnings("unchecked")
        List<Element> rows = rowset.getChildren("row");
        
        List<InstanceDetails> instancesDetails = new ArrayList<InstanceDetails> ();
        
        for (Element row : rows) 
        {
            InstanceDetails instDetails = new InstanceDetails(row.getChildText(INSTANCE_ID_FIELD), row.getChildText(INSTANCE_NAME_FIELD), row.getChildText(SREVER_NAME_FIELD),
                row.getChildText(CLS_ID_FIELD), row.getChildText(CLS_NAME_FIELD), null);
            if (instDetails != null) {
                instancesDetails.add(instDetails);   
            }
        }
        
        return instancesDetails;
    }
    
    /**
     * Chooses the lookup from string flags compared with "true". The major-instance flag is
     * checked first, so when both flags are "true" the major lookup wins. Otherwise a "true"
     * cluster flag queries the whole cluster. Any other case builds a one-element list from the
     * given fields without querying. isMajorInstance must be non-null; isCluster must also be
     * non-null unless isMajorInstance is "true".
     */
    public static List<InstanceDetails> getInstanceList(String isCluster,
                                                        String isMajorInstance,
                                                        String instanceID,
                                                        String instanceName,
                                                        String clusterId,
                                                        String clusterName,
                                                        String serverName) throws PssInternalException
    {
        List<InstanceDetails> instancesDetailsList = null;

        if (isMajorInstance.equals("true")) {    // The request is for a manager instance
            instancesDetailsList = getInstancesByMajorInstanceID(instanceID, clusterName, clusterId);
        }
        else if (isCluster.equals("true"))  // The request is for a cluster
        {
            instancesDetailsList = getInstancesByClusterID(clusterId);
        }
        else // The request is for a leaf
        {
            InstanceDetails instDetails = new InstanceDetails (instanceID, instanceName, serverName, clusterId, clusterName, null);
            instancesDetailsList = new ArrayList<InstanceDetails>();
            instancesDetailsList.add(instDetails);
        }
        
        return instancesDetailsList;
    }
    
    
}
