/*
 * Serves settings requests given as JDOM elements. processRequest reads the entity and method
 * texts from the referral node and passes the parameters element to one handler. Most handlers
 * answer with a "rowset" element that carries the request id, zero or more "row" children and a
 * trailing no-error tag. List handlers run predefined queries through QueriesBuilder, then keep
 * only rows the user may administrate and drop duplicates before copying fields out. Status
 * handlers read or write cluster monitoring flags through MonitorConfigurationStatus, read a JVM's
 * instrumenter file through FilesHandler, or notify collectors. The class keeps no mutable fields,
 * so each call builds its own query builder, permission manager and maps.
 */
package com.sydalia.j2ee.focalpoint.settings;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.InstanceUtils.InstanceDetails;
import com.sydalia.j2ee.focalpoint.InstanceUtils.InstanceRepresentative;
import com.sydalia.j2ee.focalpoint.collectorComm.CollectorUtils;
import com.sydalia.j2ee.focalpoint.collectorComm.JvmStatusManager;
import com.sydalia.j2ee.focalpoint.dynamicTypes.DynamicTypesManager;
import com.sydalia.j2ee.focalpoint.populateInstrumentationSetting.PopulateInstrumentation;
import com.sydalia.j2ee.focalpoint.settings.statistics.StatisticsConfiguration;
import com.sydalia.j2ee.focalpoint.utils.RequestParser;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class SettingsDataManager {
    /**
     * Query file named in every addPreDefinedRequest call in this class.
     */
    public static final String PDQ_FILE_NAME = "in_je_predefined_queries.xml";
    /**
     * Predefined query names. Where a builder holds two queries, the same name is also the request
     * name, and so the id of the result rowset the handler searches for.
     */
    private static final String GET_SERVER_LIST_PDQ = "GetServers";
    private static final String GET_ALL_CLUSTERS_AND_INSTANCES_PDQ = "GetAllClustersAndInstances";
    private static final String GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ = "GetAllClustersAndInstancesByEnv";
    private static final String GET_MAJOR_MINOR_INSTANCES_PDQ = "getAllMajorMinorInstancesCouples";
    private static final String GET_JVMs_BY_MAJOR_JVM_ID_PDQ = "getInstancesByMajorInstanceID";
    private static final String GET_JVMS_LIST_PDQ = "GetJVMs";
    
    /**
     * Method and entity texts that processRequest compares, case-sensitively, with the referral's
     * children to pick a handler.
     */
    private static final String LIST_VALUE = "LIST";
    private static final String VALUES = "VALUE";
    private static final String JVM_VALUE = "JVM";
    private static final String SERVER_VALUE = "SERVER";
    private static final String MAJOR_INSTANCES_VALUES = "MAJOR_INSTANCES";
    private static final String CLUSTER_VALUE = "CLUSTER";
    private static final String CLUSTER_BY_ENV_VALUE = "CLUSTER_BY_ENV";
    private static final String STATUS_VALUE = "STATUS";
    private static final String DYNAMIC_TYPE_VALUE_ENTITY = "DYNAMIC_TYPE";
    private static final String STATISTICS_ENTITY = "statistics";
    private static final String GET_ALLOCATED_COLOR_METHOD = "ALOCATED_COLOR";
    private static final String GET_CUSTOM_COLOR_METHOD = "CUSTOM_COLOR";
    private static final String GET_NO_DB_MAPPING_METHOD = "NO_DB_MAPPING";
    private static final String CANCEL_DYNAMIC_TYPE_METHOD = "CANCEL";
    private static final String TYPE_NAME = "TYPE_NAME";
    private static final String IS_ACCESSIBLE_METHOD = "IS_ACCESSIBLE";
    private static final String ACCESSIBLE = "ACCESSIBLE";
    private static final String UPDATE_TYPES = "UPDATE_TYPES";
    private static final String WAS_SCREEN_ACCEESSIBALE = "WAS_ACCESSIBLE";
    private static final String INSTRUMENT_STATUS = "INSTRUMENT_STATUS";
    private static final String SET_INSTRUMENT_STATUS = "SET_INSTRUMENT_STATUS";
    private static final String SET_PRODUCTION_STATUS = "SET_PRODUCTION_STATUS";
    private static final String UPDATE_INSTRUMENTATION = "UPDATE_INSTRUMENTATION";
    private static final String GET_PRODUCTION_STATE = "GET_PRODUCTION_STATE";

    /**
     * Column names read from query result rows, and element names written into response rows.
     * Some, such as JVM_NAME and CLUSTER_ID, are also used as keys into the request parameters
     * map.
     */
    private static final String SERVER_NAME_FIELD = "SERV_NAME";
	private static final String SERVER_ID_FIELD = "SERV_ID";
    private static final String INSTANCE_NAME_FIELD = "INST_NAME";
    private static final String INSTANCE_ID_FIELD = "INST_ID";
    private static final String ENV_ID_FIELD = "ENV_ID";
    private static final String APPTIER_ID_FIELD = "APPTIER_ID";
	private static final String JVM_NAME = "JVM_NAME";
	private static final String JVM_ID = "JVM_ID";
	private static final String CLS_NAME_FIELD = "CLS_NAME";
	private static final String SRV_NAME_FIELD = "SRV_NAME";
	private static final String CLS_ID_FIELD = "CLS_ID";
	private static final String CLUSTER_NAME = "CLUSTER_NAME";
	private static final String CLUSTER_ID = "CLUSTER_ID";
	private static final String SERVER_NAME = "SERVER_NAME";
	private static final String FULL_NAME = "FULL_NAME";
    private static final String IS_CLUSTER = "IS_CLUSTER";
    private static final String IS_MAJOR_INSTANCE = "IS_MAJOR_INSTANCE";
    private static final String IS_PRODUCTION = "IS_PRODUCTION";
    private static final String IS_COLLECT_STATISTICS = "IS_COLLECT_STATISTICS";
    private static final String WAS_COLLECT_STATISTICS_STATUS = "WAS_COLLECT_STATISTICS_STATUS";
    private static final String IS_MONITOR_LEAKS = "IS_MONITOR_LEAKS";
    private static final String IS_MONITOR_EXCEPTIONS = "IS_MONITOR_EXCEPTIONS";
    private static final String MAJOR_INSTANCE_ID = "MAJOR_INSTANCE_ID";
    private static final String MINOR_INSTANCE_ID = "MINOR_INSTANCE_ID";
    /**
     * Compared with equals, so only the exact lowercase text counts as true; "TRUE" or "True" is
     * treated as false.
     */
    private static final String TRUE = "true";
    
    // counts the JVMs of each cluster and server pair; only pairs with a single JVM are listed
	class jvmCount {
    	/**
    	 * Number of query rows met so far with this cluster and server key. It starts at 1 when
    	 * the key is first seen, and the list handlers test it for exactly 1.
    	 */
    	public int counter;
		public String clusterName;
		public String serverName;
		
        public jvmCount(int counter) {
            this.counter = counter;
        }
        public jvmCount(int counter, String clusterName, String ServerName) {
            this.counter = counter;
            this.clusterName = clusterName;
            this.serverName = ServerName;
        }
    }
    
    /**
     * Process the given request
     *
     * @param request the XML-representation of the request
     * @throws PssInternalException in case any error occurs
     */
    public Element processRequest(Element request) throws PssInternalException {
        // Every rowset response copies this id into its "id" attribute, so the caller can match
        // the answer to its request.
        final String requestId = request.getAttributeValue("id");
        final Element referralElement = request.getChild("referral");
        
        // Without a referral node no entity or method can be read, so the request is rejected
        // before any handler runs.
        if (referralElement == null) {
            throw new PssInternalException("Illegal request: empty referral node found");
        }
        
        final String entity = referralElement.getChild("entity").getText();
        final String method = referralElement.getChild("method").getText();
        // May be null when the request has no parameters node. It is passed to the handler
        // unchanged, and RequestParser parses it there.
        final Element paramsElement = request.getChild("parameters");
        
        // Pairs are tested in this order, and the first match wins. Entity JVM goes to getJvmsList
        // with method LIST, to updateInstrumentation with UPDATE_INSTRUMENTATION, and to
        // getJvmStatusResponse with STATUS.
        if (LIST_VALUE.equals(method) && JVM_VALUE.equals(entity)) {
            return getJvmsList(requestId, paramsElement);
        }
        else if (LIST_VALUE.equals(method) && SERVER_VALUE.equals(entity)) {
            return getServerList(requestId, paramsElement);
        }             
        else if (LIST_VALUE.equals(method) && MAJOR_INSTANCES_VALUES.equals(entity)) {
            return getMajorInstancesList(requestId, paramsElement);
        }
        else if (LIST_VALUE.equals(method) && CLUSTER_BY_ENV_VALUE.equals(entity)) {
            return getClustersAndInstancesByEnvList(requestId, paramsElement);
        }
        else if (LIST_VALUE.equals(method) && CLUSTER_VALUE.equals(entity)) {
            return getClustersAndInstancesList(requestId, paramsElement);
        } 
        else if (VALUES.equals(method) && INSTRUMENT_STATUS.equals(entity)) {
            return getInstrumentStatus(requestId, paramsElement);
        }
        else if (VALUES.equals(method) && SET_INSTRUMENT_STATUS.equals(entity)) {
            return setInstrumentStatus(requestId, paramsElement);
        }
        else if (VALUES.equals(method) && SET_PRODUCTION_STATUS.equals(entity)) {
            return setProductionStatus(requestId, paramsElement);
        }
        else if (VALUES.equals(method) && GET_PRODUCTION_STATE.equals(entity)) {
            return getProductionState(requestId, paramsElement);
        }
        else if (UPDATE_INSTRUMENTATION.equals(method) && JVM_VALUE.equals(entity)) {
            return updateInstrumentation(requestId, paramsElement);
        }
        else if (DYNAMIC_TYPE_VALUE_ENTITY.equals(entity)) {
        	final DynamicTypesManager manager = DynamicTypesManager.getInstance(); 
            if (GET_ALLOCATED_COLOR_METHOD.equals(method)) {
                return getDynamicTypeList(requestId, manager.getTypesWithColor());
            }
            else if (GET_CUSTOM_COLOR_METHOD.equals(method)) {
                return getDynamicTypeList(requestId, manager.getTypesWithCustomColor());
            }
            else if (GET_NO_DB_MAPPING_METHOD.equals(method)) {
                return getDynamicTypeList(requestId, manager.getTypesWithNoDBMapping());
            } 
            else if (IS_ACCESSIBLE_METHOD.equals(method)) {
            	return getIsAccessible(requestId, manager.isCollectorAllocationAvailable());  
            }
            else if (UPDATE_TYPES.equals(method)) {
            	return updateDynamicTypeLists(requestId, paramsElement, manager);
            }
            else if (CANCEL_DYNAMIC_TYPE_METHOD.equals(method)) {
            	return cancelDynamicTypeChanges(requestId, paramsElement, manager);
            }
        } else if (STATISTICS_ENTITY.equals(entity)) {
            // The whole request, not just its parameters, is handed on, so StatisticsConfiguration
            // parses the request itself.
            return StatisticsConfiguration.getInstance().processRequest(request);
        } else if (JVM_VALUE.equals(entity) && STATUS_VALUE.equals(method)) {
        	// Gets the whole request because the JVM id is read as a direct child of the request
        	// element, not from the parameters node.
        	return getJvmStatusResponse(request);
        }

        // TODO: What shall we do in other cases?
        return null;
    }

    /**
     * Return the list of JVMs the requesting user may administrate
     *
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that represents the JVMs list in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getJvmsList(String requestId, Element paramsElement) throws PssInternalException {
    	// Each call builds a fresh builder, so queries added here never mix with those of another
    	// request.
    	final QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        HashMap<String, jvmCount> jvmCounterMap = new HashMap<String, jvmCount>();
        Set<String> setViewJvm = new HashSet<String>();
        
        // The user whose permissions filter the rows. It is read from the same parameters that are
        // also passed to the query.
        final String userId = requestParamsMap.get("USER_ID");
        final UserPermissionsManager manager = new UserPermissionsManager(userId);
        // Only ADMINISTRATE_EXECUTE is checked, so a user with other rights on an instance still
        // does not see it.
        Permission[] permissions = new Permission[1];
        permissions[0] = UserPermissionsManager.ADMINISTRATE_EXECUTE;
        
        // The cast succeeds only if RequestParser returns a Hashtable at run time. The request
        // parameters then become the query parameters.
        queryBuilder.addPreDefinedRequest("getJvmsList", GET_JVMS_LIST_PDQ, PDQ_FILE_NAME, null, (Hashtable) requestParamsMap, null);

        final Document doc = queryBuilder.runRequestInFocal();
        // A non-zero error code in the result root aborts the request: the error description is
        // logged and an exception is thrown in place of a partial list.
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
			 String errorDesc = RequestParser.getErrorDescription(doc.getRootElement());
	         FpLogger.getLogger().severe("-1", "Unable to run predefined query = "+GET_JVMS_LIST_PDQ+"\n"+errorDesc,null);
	         throw new PssInternalException("Unable to run predefined query "+GET_JVMS_LIST_PDQ);
        }
        Element rowsets = doc.getRootElement();
        // getChild returns the first rowset only, which is enough because this builder holds a
        // single query.
        Element rowset = rowsets.getChild("rowset");
        List<Element> rows = rowset.getChildren("row");
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        
        // First pass: counts rows per cluster and server key. Rows (C1,S1), (C1,S1) and (C2,S2)
        // give C1-S1 a count of 2 and C2-S2 a count of 1.
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
        	Element row = rows.get(rowsCounter);
        	String clusterName = row.getChildText(CLS_NAME_FIELD);
        	String serverName = row.getChildText(SERVER_NAME_FIELD);
        	
        	if (!jvmCounterMap.containsKey(clusterName+"-"+serverName)) {
        		jvmCounterMap.put(clusterName+"-"+serverName, new jvmCount(1, clusterName, serverName));
        	} else {
        		jvmCounterMap.get(clusterName+"-"+serverName).counter++;
        	}
        }
        
        // Second pass: a row is written only if the user may administrate the instance, its
        // cluster and server key was counted once, and its instance name has not been written yet.
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
        	Element row = rows.get(rowsCounter);
        	String instanceName = row.getChildText(INSTANCE_NAME_FIELD);
        	String instanceID = row.getChildText(INSTANCE_ID_FIELD);
        	String clusterName = row.getChildText(CLS_NAME_FIELD);
        	String clusterID = row.getChildText(CLS_ID_FIELD);
        	String serverName = row.getChildText(SERVER_NAME_FIELD);
        	        	
        	boolean hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, instanceID, permissions);
        	
        	if (hasPermission) {
        		Element jvmRow = new Element("row");
        		// rownum keeps the row's index in the query result, not in the response. If only
        		// query rows 0 and 2 pass, the response rows are numbered 0 and 2.
        		jvmRow.setAttribute("rownum", "" + rowsCounter);
        		
        		final Element jvmNameElement = new Element(JVM_NAME);
        		final Element jvmIDElement = new Element(JVM_ID);
        		final Element clusterNameElement = new Element(CLUSTER_NAME);
        		final Element clusterIDElement = new Element(CLUSTER_ID);
        		
        		// With the counts above, the single C2-S2 row is written, while both C1-S1 rows
        		// are skipped even when the user holds the permission.
        		if (jvmCounterMap.get(clusterName+"-"+serverName).counter == 1 && !setViewJvm.contains(instanceName)) {        			
        			// Records the name so a later row with the same instance name is skipped, even
        			// if it has a different ID.
        			setViewJvm.add(instanceName);
					jvmNameElement.setText(instanceName);
					jvmIDElement.setText(instanceID);
					clusterNameElement.setText(clusterName);
					clusterIDElement.setText(clusterID);
					
					jvmRow.addContent(jvmNameElement);
					jvmRow.addContent(jvmIDElement);
                    jvmRow.addContent(clusterNameElement);
                    jvmRow.addContent(clusterIDElement);
                   
                    responseRowset.addContent(jvmRow);
    			}

        	}
        	
        }
        // The no-error tag always comes after the data rows, and it is added even when no row
        // passed the filters.
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Return the list of servers the requesting user may administrate
     *
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that represents the servers list in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getServerList(String requestId, Element paramsElement) throws PssInternalException {
    	final QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        HashMap<String, jvmCount> jvmCounterMap = new HashMap<String, jvmCount>();
        Set<String> setViewServer = new HashSet<String>();
        
        final String userId = requestParamsMap.get("USER_ID");
        // The request is named "getJvmsList" and no parameters are passed, so the query runs the
        // same for every user; filtering happens below.
        queryBuilder.addPreDefinedRequest("getJvmsList", GET_SERVER_LIST_PDQ, PDQ_FILE_NAME, null, null, null);
        UserPermissionsManager manager = new UserPermissionsManager(userId);
        Permission[] permissions = new Permission[1];
        permissions[0] = UserPermissionsManager.ADMINISTRATE_EXECUTE;

        final Document doc = queryBuilder.runRequestInFocal();
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
			 String errorDesc = RequestParser.getErrorDescription(doc.getRootElement());
	         FpLogger.getLogger().severe("-1", "Unable to run predefined query = "+GET_SERVER_LIST_PDQ+"\n"+errorDesc,null);
	         throw new PssInternalException("Unable to run predefined query "+GET_SERVER_LIST_PDQ);
        }
        Element rowsets = doc.getRootElement();
        Element rowset = rowsets.getChild("rowset");
        List<Element> rows = rowset.getChildren("row");
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        
        // Same cluster and server counting as getJvmsList, built from this query's rows.
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
        	Element row = rows.get(rowsCounter);
        	String clusterName = row.getChildText(CLS_NAME_FIELD);
        	String serverName = row.getChildText(SERVER_NAME_FIELD);
        	
        	if (!jvmCounterMap.containsKey(clusterName+"-"+serverName)) {
        		jvmCounterMap.put(clusterName+"-"+serverName, new jvmCount(1, clusterName, serverName));
        	} else {
        		jvmCounterMap.get(clusterName+"-"+serverName).counter++;
        	}
        }
        
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
        	Element row = rows.get(rowsCounter);
        	String serverName = row.getChildText(SERVER_NAME_FIELD);
        	String serverID = row.getChildText(SERVER_ID_FIELD);
        	String envId = row.getChildText(ENV_ID_FIELD);
            String appTierId = row.getChildText(APPTIER_ID_FIELD);                                    
            String clusterName = row.getChildText(CLS_NAME_FIELD);
        	        	
            // A server needs ADMINISTRATE_EXECUTE on both its environment and its app tier.
            // Lacking either one hides it.
            boolean hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, envId,
                    permissions) && manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, appTierId,
                    permissions);
            
            if (hasPermission) {
                Element jvmRow = new Element("row");
                jvmRow.setAttribute("rownum", "" + rowsCounter);
                
                final Element jvmNameElement = new Element(SERVER_NAME);
                // The ID element name is written here as a literal, unlike the other element
                // names, which come from constants.
                final Element jvmNameIDElement = new Element("SERVER_ID");
                
                // A server is written from the first row whose key was counted once. If S1 has one
                // row in C1 and two rows in C2, the C1 row lists S1 and the two C2 rows add
                // nothing.
                if (jvmCounterMap.get(clusterName+"-"+serverName).counter == 1 && !setViewServer.contains(serverName)) {                
                    // Later rows for the same server name are skipped, so each server appears at
                    // most once.
                    setViewServer.add(serverName);
                    jvmNameElement.setText(serverName);
                    jvmNameIDElement.setText(serverID);
                    
                    jvmRow.addContent(jvmNameElement);
                    jvmRow.addContent(jvmNameIDElement);
                   
                    responseRowset.addContent(jvmRow);
                }
            }
        	
        }
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }

    /**
     * Return the list of instances that belong to the given major instance
     *
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that represents the instances list in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getMajorInstancesList(String requestId, Element paramsElement) throws PssInternalException {  
    	final QueriesBuilder queryBuilder = new QueriesBuilder("pw", true);
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        
        // The request parameters are passed as query parameters, with the same Hashtable cast as
        // in getJvmsList.
        queryBuilder.addPreDefinedRequest(GET_JVMs_BY_MAJOR_JVM_ID_PDQ, GET_JVMs_BY_MAJOR_JVM_ID_PDQ, PDQ_FILE_NAME, null, (Hashtable) requestParamsMap, null);
        
        final Document doc = queryBuilder.runRequestInFocal();
        
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
			 String errorDesc = RequestParser.getErrorDescription(doc.getRootElement());
	         FpLogger.getLogger().severe("-1", "Unable to run predefined query = "+GET_JVMs_BY_MAJOR_JVM_ID_PDQ+"\n"+errorDesc,null);
	         throw new PssInternalException("Unable to run predefined query "+GET_JVMs_BY_MAJOR_JVM_ID_PDQ);
        }
        Element rowsets = doc.getRootElement();
        Element rowset = rowsets.getChild("rowset");
        List<Element> rows = rowset.getChildren("row");
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);

        // Unlike the other list handlers, this one applies no permission or duplicate filter:
        // every query row is copied.
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
        	Element row = rows.get(rowsCounter);
        	// Read from the SRV_NAME column but written as SERVER_NAME, the element name the
        	// response uses.
        	String serverName = row.getChildText(SRV_NAME_FIELD);
        	String instanceName = row.getChildText(INSTANCE_NAME_FIELD);
        	
        	Element jvmRow = new Element("row");
            jvmRow.setAttribute("rownum", "" + rowsCounter);
            
            final Element instanceElement = new Element("INSTANCE_NAME");
            final Element serverElement = new Element("SERVER_NAME");
            
            instanceElement.setText(instanceName);
            serverElement.setText(serverName);
            
            jvmRow.addContent(instanceElement);
            jvmRow.addContent(serverElement);
           
            responseRowset.addContent(jvmRow);
        	
        }
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Return the list of clusters and instances of the given environment the requesting user may administrate
     *
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that represents the clusters and instances list in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getClustersAndInstancesByEnvList(String requestId, Element paramsElement) throws PssInternalException {
    	// The builder is made with false as its second argument, unlike the single-query list
    	// handlers, which use true.
    	final QueriesBuilder queryBuilder = new QueriesBuilder("pw", false);
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        final String userId = requestParamsMap.get("USER_ID");
        
        // Two queries go into one builder. The first is filtered by the request parameters, and
        // the second reads every major and minor instance pair.
        queryBuilder.addPreDefinedRequest(GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ, GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ, PDQ_FILE_NAME, null, (Hashtable) requestParamsMap, null);
        queryBuilder.addPreDefinedRequest(GET_MAJOR_MINOR_INSTANCES_PDQ, GET_MAJOR_MINOR_INSTANCES_PDQ, PDQ_FILE_NAME, null, null, null);
        
        final Document doc = queryBuilder.runRequestInFocal();
        // One error code covers the whole result, so a failure in either query is reported under
        // the first query's name.
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
			 String errorDesc = RequestParser.getErrorDescription(doc.getRootElement());
	         FpLogger.getLogger().severe("-1", "Unable to run predefined query = "+GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ+"\n"+errorDesc,null);
	         throw new PssInternalException("Unable to run predefined query "+GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ);
        }
        Element rowsets = doc.getRootElement();
        List<Element> rowsetsList = rowsets.getChildren("rowset");
        Element majorMinorInstancesRowset = null;
        Element clustersAndInstancesRowset = null;
        // Results are told apart by the rowset id, which equals the request name given to
        // addPreDefinedRequest. If an id repeats, the last rowset wins.
        for (Element rowset : rowsetsList) {
        	String rowsetName = rowset.getAttributeValue("id");
        	if (GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ.equals(rowsetName)) {
        		clustersAndInstancesRowset = rowset;
        	} else if (GET_MAJOR_MINOR_INSTANCES_PDQ.equals(rowsetName)) {
        		majorMinorInstancesRowset = rowset;
        	}
        }
        // Both rowsets are required: a missing one is reported as an error rather than treated as
        // an empty list.
        if (clustersAndInstancesRowset == null) {
        	throw new PssInternalException("Rowset for predefined query " + GET_ALL_CLUSTERS_AND_INSTANCES_BY_ENV_PDQ + " was not found");
        }
        if (majorMinorInstancesRowset == null) {
        	throw new PssInternalException("Rowset for predefined query " + GET_MAJOR_MINOR_INSTANCES_PDQ + " was not found");
        }
        
        // Major instance id mapped to its minor instance ids, used below for the major-instance
        // permission check.
        Map<String, List<String>> majorInstancesMap = createMajorInstancesMap(majorMinorInstancesRowset);
        List<Element> rows = clustersAndInstancesRowset.getChildren("row");
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        UserPermissionsManager manager = new UserPermissionsManager(userId);
        Permission[] permissions = new Permission[1];
        permissions[0] = UserPermissionsManager.ADMINISTRATE_EXECUTE;
        // Full names already written. It is checked before each row is added, so that duplicates
        // are skipped.
        List<String> entitiesList = new ArrayList<String>();
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
        	Element row = rows.get(rowsCounter);
            String clusterId = row.getChildText(CLS_ID_FIELD);
            String clusterName = row.getChildText(CLS_NAME_FIELD);
            String serverName = row.getChildText(SRV_NAME_FIELD);
            String instanceID = row.getChildText(INSTANCE_ID_FIELD);
            String appTierId = row.getChildText(APPTIER_ID_FIELD);            
            String instanceName = row.getChildText(INSTANCE_NAME_FIELD);
            String fullName = row.getChildText(FULL_NAME);
            String isCluster = row.getChildText(IS_CLUSTER);
            String isMajorInstance = row.getChildText(IS_MAJOR_INSTANCE);
            String jvmId;
            String jvmName;
            String srvName;
            boolean hasPermission;
            
            // A cluster row is shown through its representative instance. If the cluster has none,
            // hasPermission is false and the row is dropped. The other values are still assigned
            // because Java needs them definitely assigned before their later use.
            if (TRUE.equals(isCluster)) {
            	InstanceDetails instDetails = InstanceRepresentative.getRepresentativeInstanceIdByCluster(clusterId);
            	if (instDetails == null) {
            		jvmId = instanceID;
            		jvmName = instanceName;
            		srvName = serverName;
                	hasPermission = false;
            	} else {
            		jvmId = instDetails.getInstanceId();
            		jvmName = instDetails.getInstanceName();
            		srvName = instDetails.getHostName();
            		// For clusters only the app tier permission is checked, and the JVM id, name
            		// and server name come from the representative, not from the row.
            		hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, appTierId,
                            permissions);
            	}
            } else {
            	jvmId = instanceID;
        		jvmName = instanceName;
        		srvName = serverName;
                // A major instance is allowed only when the user may administrate it and every
                // minor instance listed for it in the map.
                if (TRUE.equals(isMajorInstance)) {
                	List<String> minorInstancesList = majorInstancesMap.get(instanceID);
                	hasPermission = getPermissionForMajorInstance(instanceID, minorInstancesList, manager, permissions);
                } else {
                	hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, jvmId, permissions);
                }
            }
            
            // When several permitted rows share a FULL_NAME, only the first is written; later ones
            // are skipped even if their ids differ.
            if (hasPermission && (!entitiesList.contains(fullName))) {
            	Element jvmRow = new Element("row");
                // rownum is the query row index, so it may have gaps where rows were filtered out.
                jvmRow.setAttribute("rownum", "" + rowsCounter);

                final Element fullNameElement = new Element(FULL_NAME);
        		final Element clusterIdElement = new Element(CLUSTER_ID);
        		final Element clusterNameElement = new Element(CLUSTER_NAME);
        		final Element isClusterElement = new Element(IS_CLUSTER);
                final Element isMajorInstanceElement = new Element(IS_MAJOR_INSTANCE);
        		final Element jvmIdElement = new Element(JVM_ID);
        		final Element jvmNameElement = new Element(JVM_NAME);
        		final Element serverNameElement = new Element(SERVER_NAME);

        		fullNameElement.setText(fullName);
        		clusterIdElement.setText(clusterId);
        		clusterNameElement.setText(clusterName);
        		isClusterElement.setText(isCluster);
                isMajorInstanceElement.setText(isMajorInstance);
        		jvmIdElement.setText(jvmId);
        		jvmNameElement.setText(jvmName);
        		serverNameElement.setText(srvName);
            
            	jvmRow.addContent(fullNameElement);
            	jvmRow.addContent(clusterIdElement);
            	jvmRow.addContent(clusterNameElement);
                jvmRow.addContent(isClusterElement);
                jvmRow.addContent(isMajorInstanceElement);
                jvmRow.addContent(jvmIdElement);
                jvmRow.addContent(jvmNameElement);
                jvmRow.addContent(serverNameElement);
            
                responseRowset.addContent(jvmRow);
                // Recorded only after the row is written, so a denied row does not block a later
                // permitted row with the same full name.
                entitiesList.add(fullName);
            }
        }
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }

    /**
     * Return the list of clusters and instances the requesting user may administrate
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that represents the clusters and instances list in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getClustersAndInstancesList(String requestId, Element paramsElement) throws PssInternalException {
        // Same flow as getClustersAndInstancesByEnvList, except that the cluster query gets no
        // parameters; USER_ID is used only for permission checks.
        final QueriesBuilder queryBuilder = new QueriesBuilder("pw", false);
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        final String userId = requestParamsMap.get("USER_ID");

        // Both queries share the builder and run together in one runRequestInFocal call.
        queryBuilder.addPreDefinedRequest(GET_ALL_CLUSTERS_AND_INSTANCES_PDQ, GET_ALL_CLUSTERS_AND_INSTANCES_PDQ,
                PDQ_FILE_NAME, null, null, null);
        queryBuilder.addPreDefinedRequest(GET_MAJOR_MINOR_INSTANCES_PDQ, GET_MAJOR_MINOR_INSTANCES_PDQ, PDQ_FILE_NAME,
                null, null, null);

        final Document doc = queryBuilder.runRequestInFocal();
        // A failure in either query is reported under the cluster query's name.
        if (RequestParser.getErrorCode(doc.getRootElement()) != 0) {
            String errorDesc = RequestParser.getErrorDescription(doc.getRootElement());
            FpLogger.getLogger().severe("-1",
                    "Unable to run predefined query = " + GET_ALL_CLUSTERS_AND_INSTANCES_PDQ + "\n" + errorDesc, null);
            throw new PssInternalException("Unable to run predefined query " + GET_ALL_CLUSTERS_AND_INSTANCES_PDQ);
        }
        Element rowsets = doc.getRootElement();
        List<Element> rowsetsList = rowsets.getChildren("rowset");
        Element majorMinorInstancesRowset = null;
        Element clustersAndInstancesRowset = null;
        // Rowsets are matched by the id attribute, which holds the request name passed to
        // addPreDefinedRequest above.
        for (Element rowset : rowsetsList) {
            String rowsetName = rowset.getAttributeValue("id");
            if (GET_ALL_CLUSTERS_AND_INSTANCES_PDQ.equals(rowsetName)) {
                clustersAndInstancesRowset = rowset;
            } else if (GET_MAJOR_MINOR_INSTANCES_PDQ.equals(rowsetName)) {
                majorMinorInstancesRowset = rowset;
            }
        }
        // Missing rowsets are errors, so an absent result is not mistaken for an empty list.
        if (clustersAndInstancesRowset == null) {
            throw new PssInternalException("Rowset for predefined query " + GET_ALL_CLUSTERS_AND_INSTANCES_PDQ
                    + " was not found");
        }
        if (majorMinorInstancesRowset == null) {
            throw new PssInternalException("Rowset for predefined query " + GET_MAJOR_MINOR_INSTANCES_PDQ
                    + " was not found");
        }

        // Built from the second query. Only major ids that have at least one non-empty minor id
        // get an entry.
        Map<String, List<String>> majorInstancesMap = createMajorInstancesMap(majorMinorInstancesRowset);
        List<Element> rows = clustersAndInstancesRowset.getChildren("row");
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        UserPermissionsManager manager = new UserPermissionsManager(userId);
        Permission[] permissions = new Permission[1];
        permissions[0] = UserPermissionsManager.ADMINISTRATE_EXECUTE;
        List<String> entitiesList = new ArrayList<String>();
        for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++) {
            Element row = rows.get(rowsCounter);
            String clusterId = row.getChildText(CLS_ID_FIELD);
            String clusterName = row.getChildText(CLS_NAME_FIELD);
            String serverName = row.getChildText(SRV_NAME_FIELD);
            String instanceID = row.getChildText(INSTANCE_ID_FIELD);
            String appTierId = row.getChildText(APPTIER_ID_FIELD);
            String instanceName = row.getChildText(INSTANCE_NAME_FIELD);
            String fullName = row.getChildText(FULL_NAME);
            String isCluster = row.getChildText(IS_CLUSTER);
            String isMajorInstance = row.getChildText(IS_MAJOR_INSTANCE);
            String jvmId;
            String jvmName;
            String srvName;
            boolean hasPermission;

            // A cluster with no representative instance is never listed. One that has a
            // representative needs only app tier permission and takes the representative's id,
            // name and host.
            if (TRUE.equals(isCluster)) {
                InstanceDetails instDetails = InstanceRepresentative.getRepresentativeInstanceIdByCluster(clusterId);
                if (instDetails == null) {
                    jvmId = instanceID;
                    jvmName = instanceName;
                    srvName = serverName;
                    hasPermission = false;
                } else {
                    jvmId = instDetails.getInstanceId();
                    jvmName = instDetails.getInstanceName();
                    srvName = instDetails.getHostName();
                    hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, appTierId,
                            permissions);
                }
            } else {
                jvmId = instanceID;
                jvmName = instanceName;
                srvName = serverName;
                // A major instance with no entry in the map needs only its own permission, because
                // getPermissionForMajorInstance accepts a null minor list.
                if (TRUE.equals(isMajorInstance)) {
                    List<String> minorInstancesList = majorInstancesMap.get(instanceID);
                    hasPermission = getPermissionForMajorInstance(instanceID, minorInstancesList, manager, permissions);
                } else {
                    hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, jvmId,
                            permissions);
                }
            }

            // Duplicates by FULL_NAME are dropped and the first permitted row wins, as in the
            // environment variant.
            if (hasPermission && (!entitiesList.contains(fullName))) {
                Element jvmRow = new Element("row");
                jvmRow.setAttribute("rownum", "" + rowsCounter);

                final Element fullNameElement = new Element(FULL_NAME);
                final Element clusterIdElement = new Element(CLUSTER_ID);
                final Element clusterNameElement = new Element(CLUSTER_NAME);
                final Element isClusterElement = new Element(IS_CLUSTER);
                final Element isMajorInstanceElement = new Element(IS_MAJOR_INSTANCE);
                final Element jvmIdElement = new Element(JVM_ID);
                final Element jvmNameElement = new Element(JVM_NAME);
                final Element serverNameElement = new Element(SERVER_NAME);

                fullNameElement.setText(fullName);
                clusterIdElement.setText(clusterId);
                clusterNameElement.setText(clusterName);
                isClusterElement.setText(isCluster);
                isMajorInstanceElement.setText(isMajorInstance);
                jvmIdElement.setText(jvmId);
                jvmNameElement.setText(jvmName);
                serverNameElement.setText(srvName);

                jvmRow.addContent(fullNameElement);
                jvmRow.addContent(clusterIdElement);
                jvmRow.addContent(clusterNameElement);
                jvmRow.addContent(isClusterElement);
                jvmRow.addContent(isMajorInstanceElement);
                jvmRow.addContent(jvmIdElement);
                jvmRow.addContent(jvmNameElement);
                jvmRow.addContent(serverNameElement);

                responseRowset.addContent(jvmRow);
                entitiesList.add(fullName);
            }
        }
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }

    /**
     * Check whether the production status of the JVM matches the one of its cluster
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that holds the production state in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getProductionState(String requestId, Element paramsElement) throws PssInternalException {
        // Compares the production flag stored for the cluster with the one in the JVM's
        // instrumenter file and reports whether they agree.
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        String clusterName = requestParamsMap.get("CLUSTER_NAME");
        String clusterID = requestParamsMap.get("CLUSTER_ID");
        String instanceName = requestParamsMap.get("JVM_NAME");
        String serverName = requestParamsMap.get("SERVER_NAME");
        // IS_CLUSTER must be present, as equals is called on it. Any value other than exactly true
        // keeps the JVM and server names from the request.
        String isCluster = requestParamsMap.get(IS_CLUSTER);
        
        if (isCluster.equals(TRUE)) {
            // For a cluster, the representative instance's name and host replace the request
            // values. With no representative, the request values stay.
            InstanceDetails instDetails = InstanceRepresentative.getRepresentativeInstanceIdByCluster(clusterID);
            if (instDetails != null) {
                instanceName = instDetails.getInstanceName();
                serverName = instDetails.getHostName();
            }
        }
        
        MonitorConfigurationStatus monitorConfigurationStatus = new MonitorConfigurationStatus();

        Boolean isClusterProduction = true;
        try {
            // Any failure reading the cluster flag is logged and rethrown, so no partial answer is
            // sent.
            isClusterProduction = monitorConfigurationStatus.isClusterProductionStatus(clusterName);
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020032",
                    "Get error when get production Status from collector", null, e);
            throw new PssInternalException("Get error when get production Status from collector", e);
        }
        
        // The JVM flag starts equal to the cluster flag, so when no instrumenter file is found the
        // answer is true, meaning equal.
        Boolean isJVMproduction = isClusterProduction;
        
        // The name becomes a folder in the file path below, so a name with a separator, or "." or
        // "..", is rejected. A null name is not tested here.
        if (instanceName != null && !isPlainDirectoryName(instanceName)) {
            throw new PssInternalException("Illegal JVM name: " + instanceName);
        }
        
        // Files are looked up on the JVM's server, which is the representative's host for a
        // cluster.
        FilesHandler filesHandler = new FilesHandler(serverName);
        // The file marked SinceLastRestart is preferred. If it is missing, the plain instrumenter
        // file for the JVM is tried next.
        String instrumentFilePath = "products/j2ee/config/" + instanceName + "/InstrumenterConfigList.xml.SinceLastRestart";
        Element rootElm = null;
        if (!filesHandler.fileExists(instrumentFilePath)) {
            instrumentFilePath = "products/j2ee/config/" + instanceName + "/InstrumenterConfigList.xml";
        }
        
        // When neither file exists, the JVM flag keeps the cluster value.
        if (filesHandler.fileExists(instrumentFilePath)) {
            String content = filesHandler.getFileContent(instrumentFilePath);
            XmlBuilder xmlBuilder = XmlBuilder.loadString(content);
            rootElm = xmlBuilder.getRoot();
            
            try {
                isJVMproduction = monitorConfigurationStatus.isCollectorProductionStatus(rootElm, "Survey.xml");
            } catch (Exception e) {
                FpLogger.getLogger().severe("7020033",
                        "Get error when get production Status from collector process, please check that BA is up", null, e);
                throw new PssInternalException("Get error when get production Status from collector process, please check that BA is up", e);
            }
        }
        
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        Boolean ProductionState = false;

        // Example: the cluster is in production and the file also says production, so the state is
        // true. If the file says not in production, the state is false.
        if(isJVMproduction == isClusterProduction){
            ProductionState = true;
        }else{
            ProductionState = false;
        }

        Element jvmRow = new Element("row");
        // Exactly one row is returned, always numbered 0.
        jvmRow.setAttribute("rownum", "0");

        final Element isProductionStateElement = new Element(GET_PRODUCTION_STATE);
        isProductionStateElement.setText(ProductionState.toString()); //True - Cluster and JVM status is equal , False- not equal (Needs update)
        
        jvmRow.addContent(isProductionStateElement);
        
        responseRowset.addContent(jvmRow);
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Get the instrumentation monitoring configuration status
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that represents the monitoring statuses in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element getInstrumentStatus(String requestId, Element paramsElement) throws PssInternalException {

        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        // CLUSTER_NAME must be present, as equals is called on it.
        String clusterName = requestParamsMap.get("CLUSTER_NAME");
    
        MonitorConfigurationStatus monitorConfigurationStatus = new MonitorConfigurationStatus();

        // An empty cluster name skips initStatuses, so the flags below come from a status object
        // that was never initialised for any cluster.
        if(!clusterName.equals("")){
            try {
                // A failure while loading the flags is logged and rethrown, so no partial response
                // is sent.
                monitorConfigurationStatus.initStatuses(clusterName);
            } catch (Exception e) {
                FpLogger.getLogger().severe("7020034",
                        "Get error when get instrumentation status process", null, e);
                throw new PssInternalException("Get error when get instrumentation status process", e);
            }
        }
        
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);

        // The four flags are read only after initStatuses has run, or been skipped, and are each
        // written as their toString text.
        Boolean isProduction = monitorConfigurationStatus.isProduction();
        Boolean isCollectStatistic = monitorConfigurationStatus.isCollectStatistic();
        Boolean isMonitorException = monitorConfigurationStatus.isMonitorException();
        Boolean isMonitorLeaks = monitorConfigurationStatus.isMonitorLeaks();
        
        Element jvmRow = new Element("row");
        jvmRow.setAttribute("rownum", "0");

        final Element isProductionElement = new Element(IS_PRODUCTION);
        final Element isCollectStatisticElement = new Element(IS_COLLECT_STATISTICS);
        final Element wasCollectStatisticStatusElement = new Element(WAS_COLLECT_STATISTICS_STATUS);
        final Element isMonitorExceptionElement = new Element(IS_MONITOR_EXCEPTIONS);
        final Element isMonitorLeaksElement = new Element(IS_MONITOR_LEAKS);
        
        isProductionElement.setText(isProduction.toString());
        isCollectStatisticElement.setText(isCollectStatistic.toString());
        // Sends the current collect-statistics flag a second time under
        // WAS_COLLECT_STATISTICS_STATUS. setInstrumentStatus compares the value sent back under
        // that name with the new IS_COLLECT_STATISTICS to decide whether collectors must be told.
        wasCollectStatisticStatusElement.setText(isCollectStatistic.toString());
        isMonitorExceptionElement.setText(isMonitorException.toString());
        isMonitorLeaksElement.setText(isMonitorLeaks.toString());
        
        jvmRow.addContent(isProductionElement);
        jvmRow.addContent(isCollectStatisticElement);
        jvmRow.addContent(wasCollectStatisticStatusElement);
        jvmRow.addContent(isMonitorExceptionElement);
        jvmRow.addContent(isMonitorLeaksElement);
        
        responseRowset.addContent(jvmRow);
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Set the instrumentation monitoring configuration status
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element of the response
     * @throws PssInternalException in case any error occurs
     */
    private Element setInstrumentStatus(String requestId, Element paramsElement) throws PssInternalException {
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        // The keys come from constants whose text equals the literal keys used in the other status
        // handlers.
        String clusterName = requestParamsMap.get(CLUSTER_NAME);
        String clusterID = requestParamsMap.get(CLUSTER_ID);
        String instanceID = requestParamsMap.get(JVM_ID);
        String instanceName = requestParamsMap.get(JVM_NAME);
        String serverName = requestParamsMap.get(SERVER_NAME);
        String isCluster = requestParamsMap.get(IS_CLUSTER);
        String isMajorInstance = requestParamsMap.get(IS_MAJOR_INSTANCE);
        
        MonitorConfigurationStatus monitorConfigurationStatus = new MonitorConfigurationStatus();
        // parseBoolean gives true only for "true" in any letter case. A missing or other value
        // turns the flag off.
        monitorConfigurationStatus.setCollectStatistic(Boolean.parseBoolean(requestParamsMap.get(IS_COLLECT_STATISTICS)));
        monitorConfigurationStatus.setMonitorException(Boolean.parseBoolean(requestParamsMap.get(IS_MONITOR_EXCEPTIONS)));
        monitorConfigurationStatus.setMonitorLeaks(Boolean.parseBoolean(requestParamsMap.get(IS_MONITOR_LEAKS)));
        
        try {
            // The three flags are set before this call, which stores them for the named cluster.
            monitorConfigurationStatus.setStatuses(clusterName);
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020035",
                    "Get error when set instrumentation status process", null, e);
            throw new PssInternalException(e, "Get error when set instrumentation status process");
        }

        // Compares the texts, not the parsed flags: "false" then "true" notifies the collectors,
        // while "true" and "true" does not. Both parameters must be present, and a text differing
        // only in letter case also counts as a change.
        if (!requestParamsMap.get("WAS_COLLECT_STATISTICS_STATUS").equals(requestParamsMap.get("IS_COLLECT_STATISTICS"))){
            // Resolves every instance the change touches from the cluster, major-instance and
            // single-instance fields in the request.
            List<InstanceDetails> instancesDetailsList = InstanceRepresentative.getInstanceList
                    (isCluster, isMajorInstance, instanceID, instanceName, clusterID, clusterName, serverName);
            notifyCollector(instancesDetailsList);
        }
        
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
       
        // The response row carries no fields; it only marks success next to the no-error tag.
        Element jvmRow = new Element("row");
        jvmRow.setAttribute("rownum", "0");
        
        responseRowset.addContent(jvmRow);
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Set the production status of the given cluster
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element that holds the resulting production status in XML format
     * @throws PssInternalException in case any error occurs
     */
    private Element setProductionStatus(String requestId, Element paramsElement) throws PssInternalException {
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        String clusterName = requestParamsMap.get("CLUSTER_NAME");
        
        MonitorConfigurationStatus monitorConfigurationStatus = new MonitorConfigurationStatus();
        // The requested flag is set on the object first. Then the overload taking the cluster name
        // stores it, and its return value is what gets reported.
        monitorConfigurationStatus.setProduction(Boolean.parseBoolean(requestParamsMap.get("IS_PRODUCTION")));
        
        Boolean isProductionStatus = null;
        try {
            // The response shows the Boolean this call returns, not the value in the request.
            isProductionStatus = monitorConfigurationStatus.setProduction(clusterName);
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020036",
                    "Get error when set production status process", null, e);
            throw new PssInternalException(e, "Get error when set production status process");
        }

        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
       
        Element jvmRow = new Element("row");
        jvmRow.setAttribute("rownum", "0");

        final Element isProductionElement = new Element(IS_PRODUCTION);
        // Single row 0 with the resulting production flag as text.
        isProductionElement.setText(isProductionStatus.toString());
        jvmRow.addContent(isProductionElement);

        responseRowset.addContent(jvmRow);
        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Update the dynamic type lists
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @param manager the dynamic types manager
     * @return the rowset element of the response, holding an error tag if the update failed
     * @throws PssInternalException in case any error occurs
     */
    private Element updateDynamicTypeLists(String requestId, Element paramsElement, DynamicTypesManager manager) throws PssInternalException {
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        // Each list is a comma-separated parameter, and all three must be present. An empty
        // parameter splits into one empty entry, not an empty array.
        String[] typesWithNoDBMapping = requestParamsMap.get("TYPE_NO_DB_MAPPING").split(","); 
        String[] typesWithColor = requestParamsMap.get("TYPE_WITH_COLOR").split(",");
        String[] typesWithCustomColor = requestParamsMap.get("TYPE_WITH_CUSTOM_COLOR").split(",");
        Element responseRowset = new Element("rowset");
        
        // Failures during the update are not thrown. They are logged and returned as error tag
        // 4140 with the exception's message.
        try {
            responseRowset.setAttribute("id", requestId);
            // All three lists are handed over together in one call.
            manager.updateDynamicTypesSettings(typesWithColor, typesWithCustomColor, typesWithNoDBMapping);
            responseRowset.addContent(RequestParser.noError());
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020040",
                    "Update dynamic type lists faild", null, e);
            responseRowset.addContent(RequestParser.getErrorTag(4140, e.getMessage()));
        }
        
        return responseRowset;
    }
    
    /**
     * Copy the instrumentation of the given cluster to the listed clusters
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @return the rowset element of the response
     * @throws PssInternalException in case any error occurs
     */
    private Element updateInstrumentation(String requestId, Element paramsElement) throws PssInternalException {
        // Copies the instrumentation of CLUSTER_NAME to the clusters in CLUSTERS_LIST. The list
        // text is passed on as it is.
        PopulateInstrumentation popIns = new PopulateInstrumentation();
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        String clusterName = requestParamsMap.get("CLUSTER_NAME");
        String clusterList = requestParamsMap.get("CLUSTERS_LIST");
        
        // CLUSTERS_LIST must be present. An empty list copies nothing, and the response still
        // reports no error.
        if(clusterList.length() > 0){
            try {
                // Copy failures are logged and rethrown, so only a full copy gets the no-error
                // response.
                popIns.copyMultipleInstrumentation(clusterName, clusterList);
            } catch (Exception e) {
                FpLogger.getLogger().severe("7020037",
                        "Get error when update instrumentation process", null, e);
                throw new PssInternalException(e, "Get error when update instrumentation process.");
            }
        }
        
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);

        responseRowset.addContent(RequestParser.noError());
        return responseRowset;
    }
    
    /**
     * Cancel changes in the dynamic type screen
     * 
     * @param requestId the request id
     * @param paramsElement the parameters element of the request
     * @param manager the dynamic types manager
     * @return the rowset element of the response
     * @throws PssInternalException in case any error occurs
     */
    private Element cancelDynamicTypeChanges(String requestId, Element paramsElement, DynamicTypesManager manager) throws PssInternalException {
        final Map<String, String> requestParamsMap = RequestParser.parseRequestParameters(paramsElement);
        // Sent back by the caller and compared exactly with "true". Any other value, or a null,
        // leaves collector allocation as it is.
        String wasScreenAccessible = requestParamsMap.get(WAS_SCREEN_ACCEESSIBALE);
        // Allocation is enabled again only if the screen reported it as accessible.
        if (wasScreenAccessible.equals(TRUE)) {
        	manager.enableCollectorAllocationAvailable();
        }
        
        Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        
        // The no-error tag is added before the refresh. If the refresh fails, the exception
        // replaces this response.
        responseRowset.addContent(RequestParser.noError());
        
        try {
            // Runs on every cancel, whatever the accessibility flag.
            manager.refreshDynamicTypesOnCollectors();
        } catch (Exception e) {
            FpLogger.getLogger().severe("7020041",
                    "Cancel dynamic type changes faild", null, e);
            throw new PssInternalException("Cancel dynamic type changes faild.");
        }
        
        return responseRowset;
    }
    
    /**
     * Wraps each type name in a row with a TYPE_NAME child, numbered by list index. A list of A
     * and B gives rows 0 and 1, and an empty list gives only the no-error tag.
     */
    private Element getDynamicTypeList(String requestId, List<String> types) {
        final Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
        for (int rowsCounter = 0; rowsCounter < types.size(); rowsCounter++) {
        	final Element typeRow = new Element("row");
            typeRow.setAttribute("rownum", "" + rowsCounter);
            
            final Element rowElement = new Element(TYPE_NAME);
            rowElement.setText(types.get(rowsCounter));
            typeRow.addContent(rowElement);
            
            responseRowset.addContent(typeRow);        	
        }
        
        responseRowset.addContent(RequestParser.noError());
        
        return responseRowset;
    }
    
    /**
     * Checks that the given name denotes a single folder below its parent folder.
     *
     * @param name the folder name
     * @return <code>true</code> if the name holds no path separator and is not a relative folder reference
     */
    private static boolean isPlainDirectoryName(String name) {
        // Rejects both slash kinds and the two dot references. "jvm1" and "a..b" pass, while
        // "a/b", "a\b", "." and ".." fail.
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !".".equals(name) && !"..".equals(name);
    }
    
    /**
     * Returns a single row 0 whose ACCESSIBLE text is "true" or "false", from the flag given by
     * the caller.
     */
    private Element getIsAccessible(String requestId, boolean isAccessible) {
    	final Element responseRowset = new Element("rowset");
        responseRowset.setAttribute("id", requestId);
            	final Element typeRow = new Element("row");
            	typeRow.setAttribute("rownum", "0");
            	
            	final Element rowElement = new Element(ACCESSIBLE);
            	rowElement.setText("" + isAccessible);
            	typeRow.addContent(rowElement);
            	
            	responseRowset.addContent(typeRow);        	

        responseRowset.addContent(RequestParser.noError());
        
        return responseRowset;
    }
    
    /**
     * Reads JVM_ID directly under the request element and returns a bare STATUS element, with no
     * rowset, id or no-error tag around it.
     */
    private Element getJvmStatusResponse(Element request) {
    	final String jvmId = request.getChildText(JVM_ID);
    	final String jvmStatus = JvmStatusManager.getJvmStatus(jvmId);
    	
    	final Element statusElement = new Element(STATUS_VALUE);
    	statusElement.setText(jvmStatus);
    	
    	return statusElement;
    }

    /**
     * Notify collector to update measurements in the provided list of instances.
     *
     * @param instancesDetailsList list of instances to send request
     * @throws PssInternalException in case any error occurs
     */
    public static void notifyCollector(List<InstanceDetails> instancesDetailsList) throws PssInternalException {
        // Sends one "measurments-update" request per instance to that instance's host, with its
        // JVM and cluster names paired with the parameter names by index. If a send throws, the
        // loop ends and later instances are not notified.
        for (InstanceDetails instanceDetails : instancesDetailsList) {
            String[] paramsNames = { "jvmName", "clusterName" };
            String[] paramsValues = { instanceDetails.getInstanceName(), instanceDetails.getClusterName() };
            CollectorUtils.sendRequestToCollectorWithParams("measurments-update", instanceDetails.getHostName(),
                    paramsNames, paramsValues);
        }
    }

    /**
     * Creates a map where key is major instance's id, and value is list of minor instances' id.
     *
     * @param rowset
     *            a rowset with major instances to minor instances relations
     * @return created map
     */
    private Map<String, List<String>> createMajorInstancesMap(Element rowset) {
        // For rows (M1,m1), (M1,m2) and (M2,m3), this yields M1 mapped to m1 and m2, and M2 mapped
        // to m3.
        Map<String, List<String>> majorInstancesMap = new HashMap<String, List<String>>();
        List<Element> rows = rowset.getChildren("row");
        for (Element row : rows) {
            String majorInstanceId = row.getChildText(MAJOR_INSTANCE_ID);
            String minorInstanceId = row.getChildText(MINOR_INSTANCE_ID);
            // Rows with a missing or empty id on either side are skipped, so such majors get no
            // entry.
            if (majorInstanceId == null || majorInstanceId.isEmpty() || minorInstanceId == null
                    || minorInstanceId.isEmpty()) {
                continue;
            }
            List<String> minorInstancesList = majorInstancesMap.get(majorInstanceId);
            if (minorInstancesList == null) {
                minorInstancesList = new ArrayList<String>();
                majorInstancesMap.put(majorInstanceId, minorInstancesList);
            }
            // Duplicate pairs are not merged: the same minor id can appear twice in a list.
            minorInstancesList.add(minorInstanceId);
        }
        return majorInstancesMap;
    }

    /**
     * Checks the permission for given major instance: true is returned only if an instance id and all its minor
     * instances id have permission.
     *
     * @param instanceId
     *            instance id
     * @param minorInstancesList
     *            list of minor instances id
     * @param permissionsMgr
     *            user permissions manager
     * @param permissions
     *            permission to check
     * @return <code>true</code> if user has permission for all instances id
     * @throws PssInternalException
     *             in case of any error
     */
    private boolean getPermissionForMajorInstance(String instanceId, List<String> minorInstancesList,
            UserPermissionsManager permissionsMgr, Permission[] permissions) throws PssInternalException {
        // The major instance's own permission is checked first. A denial here ends the check
        // before any minor is looked at.
        if (!permissionsMgr.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, instanceId, permissions)) {
            return false;
        }
        // A null list, meaning the major had no usable pairs, leaves the major's own permission as
        // the answer.
        if (minorInstancesList == null) {
            return true;
        }
        // A single minor instance without the permission denies the whole major instance.
        for (String minorInstanceId : minorInstancesList) {
            if (!permissionsMgr.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, minorInstanceId,
                    permissions)) {
                return false;
            }
        }
        return true;
    }
}
