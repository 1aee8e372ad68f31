package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators.ApptierEnvComparator;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators.InstanceNameComparator;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators.ServerNameComparator;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base for dialogs that list single instances, with no cluster grouping; one entry per instance
 * id.
 */
public abstract class AbstractInstanceListBuilder extends AbstractInfoBuilder{
	/**
	 * Keyed by instance id, so an id that appears twice keeps only the last instance seen.
	 */
	protected HashMap<Long, InstanceData> instancesMap = new HashMap<Long, InstanceData>();

	/**
	 * Prototype C'torm receives the request from the client, and fills the member variable requestElement in the abstract class
	 * with the client's request.
	 * @param requestElement
	 * @throws Exception
	 */
	public AbstractInstanceListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);
	}

	/**
	 * handle a request for the instances list and build the response document (xml) to be sent to the browser
	 * @param requestElement
	 * @param userID
	 * @return Document
	 */
	
	public Document handleInstancesRequest(Element requestElement, String userID) throws Exception{
		// Order matters: permission-filtered map, then request filters, then sort, then render
		// with rownum in sorted order.
		Document responseDoc = new Document();
    	ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);  //init the response document

		// The map is never cleared, so repeated calls on one builder accumulate entries.
		initInstancesMap(userID);  //init the instances map
		
		filterInstancesMap(requestElement);  //filter the map
		
		//copy the map to a list
		ArrayList<InstanceData> values = new ArrayList<InstanceData>(instancesMap.values()); 
		sortInstancesMap(requestElement, values);  //sort the list
		buildResponseFromList(values, requestElement, responseDoc);  //build the response xml from the sorted list		

		return responseDoc;		
	}
	
	
	/**
	 * iterates through the focal point instances, creates an InstanceData object for each instance, gets the instance
	 * details using the concrete implementation of the method getInstanceDetails, and store the data in the
	 * instancesMap. 
	 * @param userID
	 * @throws Exception 
	 */
	protected void initInstancesMap(String userID) throws Exception{
		Iterator<WebInstanceInfo> instIter = webInstancesManager.getInstances().iterator();	
    	UserPermissionsManager permissionManager = null;
		//check permissions
    	try{
	    	// Unlike the entity builder, the user id is passed as a string, without parsing.
	    	permissionManager = new UserPermissionsManager(userID);
    	}catch(PssInternalException e1){
    		logger.severe("failed to create an instance of UserPermissionsManager", e1);
    		// Failing to build the permission manager aborts the request.
    		throw e1;
    	}
        
        while (instIter.hasNext()){
			WebInstanceInfo instInfo = instIter.next();
		    long instanceId = instInfo.getInstanceID();
		    
        	if (!hasPermission(permissionManager, String.valueOf(instInfo.getInstanceID()))){
        		continue;  //go to the next instance
        	}	        				    
		    InstanceData instData = new InstanceData(instanceId);
		    instData.setInstanceName(instInfo.getInstanceName());
		    instData.setServerName(instInfo.getServerName());
		    instData.setApptierEnvSet(instInfo.getApptierEnvSet());
		    instData.setDetails(getInstanceDetails(instInfo));
		    instancesMap.put(new Long(instanceId), instData);
		}
	}
	
	/**
	 * Listing instances needs only MONITOR_EXECUTE; a failed lookup is logged and treated as no
	 * permission.
	 */
	protected boolean hasPermission(UserPermissionsManager permissionManager, String instanceId) throws PssInternalException{
		boolean hasPermission = false;
        try{
        	hasPermission = permissionManager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE,
													        instanceId,
													        new Permission[] { UserPermissionsManager.MONITOR_EXECUTE });
        }catch(PssInternalException e){
        	logger.severe("Failed to get instance permission using UserPermissionsManager. "
        			+ "instance id = " + instanceId + " user id = " + permissionManager.getUserId(), e);
        	hasPermission = false;
        }
		return hasPermission;
	}
	
	
	
	/**
	 * retrieves instance details specific to the type of instance and 
	 * returns a string containing those details.
	 * @param instanceInfo
	 * @return String
	 */
	public abstract String getInstanceDetails(WebInstanceInfo instanceInfo);	
	
	/**
	 * iterates through a list of InstanceData objects and for each instance inserts a <row> DOM element with the relevant details
	 * into the response document
	 * @param instancesList 
	 * @param requestElement
	 * @param responseDoc
	 */
	public void buildResponseFromList(ArrayList<InstanceData> instancesList, Element requestElement, Document responseDoc){
    	// Output columns follow the order in the request's columns element, which must be present.
    	List requiredColumns = new ArrayList(requestElement.getChild("columns").getChildren("column"));
    	Iterator<InstanceData> instIter = instancesList.iterator();
    	int rownum = 0;
    	while (instIter.hasNext()){
    		InstanceData instData = instIter.next(); //got next InstanceData object

    		Element columnsElement = new Element("columns");    
    		String columnName = null;
    		String columnValue = null;
    		Iterator requiredColumnsIter = requiredColumns.iterator();
    		while (requiredColumnsIter.hasNext()){
    			Element column = (Element)requiredColumnsIter.next();
    			columnName = column.getAttributeValue("key");

    			// Unknown keys repeat the previous column's value, or null on the first, because
    			// columnValue is kept across columns.
    			if (columnName.equals("INSTANCE_NAME")){  //instance name
    				columnValue = instData.getInstanceName();
    			}else if(columnName.equals("INSTANCE_ID")){ //instance id
    				columnValue = String.valueOf(instData.getInstanceId());
    			}else if (columnName.equals("SERVER_MACHINE_NAME")){ //server name
    				// String.valueOf turns a null server name into the text "null" instead of an
    				// absent value.
    				columnValue = String.valueOf(instData.getServerName());
    			}else if (columnName.equals("APPTIER_ENV_NAME")){ //apptier env
    				columnValue = instData.getApptierEnvStr();
    			}else if (columnName.equals("DETAILS")){ //details
    				columnValue = instData.getDetails();
    			}
    			ConfigDialogUtils.addColumnElement(columnsElement, columnName, columnValue);
    		}    		
			ConfigDialogUtils.addRowElementWithAttr(responseDoc.getRootElement().getChild("rowset"), columnsElement,
													"rownum", String.valueOf(rownum));
			rownum++;
    	}		
	}
	
	/**
	 * clears entries from the map according to the filters specified in the filter from the client
	 * @param requestElement
	 */
	protected void filterInstancesMap(Element requestElement){
    	// Needs parameters/filter in the request; getChildren returns an empty list, not null,
    	// when there are no predicates.
    	List predicatesList = requestElement.getChild("parameters").getChild("filter").getChildren("predicate");
    	if (predicatesList == null){
    		return;
    	}    	
    	Iterator predicatesIter = predicatesList.iterator();
    	// Each predicate narrows the map further, so multiple predicates are ANDed.
    	while (predicatesIter.hasNext()){    //for each predicate specified in the request,
    		Element predicate = (Element)predicatesIter.next(); 
        	String columnName = predicate.getAttributeValue("key");
        	String value = predicate.getChildText("value");
        	filterInstancesByColumn(columnName, value); //clear instances by the current predicate
    	}		
	}
	
	
	protected void sortInstancesMap(Element requestElement, List<InstanceData> values){
    	// The sort column with key and direction attributes is required; a missing element throws
    	// NullPointerException.
    	Element columnElement = requestElement.getChild("parameters").getChild("sort").getChild("column");
        String columnName = columnElement.getAttributeValue("key");
        String direction = columnElement.getAttributeValue("direction");
        Comparator<InstanceData> comparator;
        
        if (columnName.equals("INSTANCE_NAME")){
        	comparator = new InstanceNameComparator();
        }else if (columnName.equals("SERVER_MACHINE_NAME")){
        	comparator = new ServerNameComparator();
        }else if (columnName.equals("APPTIER_ENV_NAME")){
        	comparator = new ApptierEnvComparator();
        }else{
        	comparator = new InstanceNameComparator();    //default - sort by instance name ascending
        }

        // Any direction other than "desc", ignoring case, sorts ascending.
        if (direction.equalsIgnoreCase("desc")){
        	comparator = Collections.reverseOrder(comparator);
        }
        Collections.sort(values, comparator);
		
	}
	
	/**
	 * filters entries from the map, according to the current predicate
	 * @param columnName
	 * @param value
	 */
	protected void filterInstancesByColumn(String columnName, String value){
		// Keys other than these three do not filter.
		if(columnName.equals("INSTANCE_NAME")){
			filterByInstanceName(value);
		}else if(columnName.equals("SERVER_MACHINE_NAME")){
			filterByServerName(value);
		}else if(columnName.equals("APPTIER_ENV_NAME")){
			filterByApptierEnv(value);
		}
	}
	
    /**
     * Exact case-insensitive match on instance name; a null instance name throws
     * NullPointerException.
     */
    protected void filterByInstanceName(String instanceName){
    	Iterator<Entry<Long, InstanceData>> instancesIter = instancesMap.entrySet().iterator(); 
    	while (instancesIter.hasNext()){
    		Entry<Long, InstanceData> entry = instancesIter.next();    		
    		if (!entry.getValue().getInstanceName().equalsIgnoreCase(instanceName)){
    			instancesIter.remove();
    		}
    	}    	
    }
    
    protected void filterByServerName(String ServerName){
    	Iterator<Entry<Long, InstanceData>> instancesIter = instancesMap.entrySet().iterator(); 
    	while (instancesIter.hasNext()){
    		Entry<Long, InstanceData> entry = instancesIter.next();    		
    		if (!entry.getValue().getServerName().equalsIgnoreCase(ServerName)){
    			instancesIter.remove();
    		}
    	}    	    	
    }
    
    /**
     * Comma-separated environment list, tokens trimmed; an instance is kept if it has any listed
     * environment.
     */
    protected void filterByApptierEnv(String ApptierEnv){
    	Iterator<Entry<Long, InstanceData>> instancesIter = instancesMap.entrySet().iterator();

    	//get a list with the selected environments
    	StringTokenizer tokenizer = new StringTokenizer(ApptierEnv, ",");
    	LinkedList<String> appEnvToFilterList = new LinkedList<String>();
    	while (tokenizer.hasMoreTokens()){
    		appEnvToFilterList.add(tokenizer.nextToken().trim());
    	}
    	
    	while (instancesIter.hasNext()){
    		Entry<Long, InstanceData> entry = instancesIter.next();
    		if (!entry.getValue().containsApptierEnv(appEnvToFilterList)){
    			instancesIter.remove();
    		}
    	}    	    	
    }
    
}
