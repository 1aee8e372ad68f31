package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators.ConfigEntityApptierEnvComparator;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.Comparators.ConfigEntityComparator;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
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
 * Base for config dialogs that list entities: a standalone instance is one entity, and all
 * permitted instances sharing a cluster name are merged into one entity.
 */
public abstract class AbstractConfigEntityListBuilder extends AbstractInfoBuilder{
	/**
	 * Keyed by the instance-server string for standalone instances and by cluster name for
	 * clusters; a cluster name equal to some instance-server string would collide with that entry.
	 */
	protected HashMap<String, ConfigEntityData> entitiesMap = new HashMap<String, ConfigEntityData>();

	/**
	 * Prototype C'torm receives the request from the client, and fills the member variable requestElement in the abstract class
	 * with the client's request.
	 * @param requestElement
	 * @throws Exception
	 */
	public AbstractConfigEntityListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);
	}

	/**
	 * handle a request for the Entities of a cluster of instances and build the response document (xml) to be sent to the browser
	 * @param requestElement
	 * @param userID
	 * @return Document
	 */
	
	public Document handleEntitiesRequest(Element requestElement, String userID) throws Exception{
		// The steps below run in a fixed order: map built and permission-checked, then filtered,
		// then copied to a list and sorted, then rendered with rows numbered in sorted order.
		Document responseDoc = new Document();
    	ConfigDialogUtils.initResponseDocument(requestElement, responseDoc);  //init the response document

		// The map is never cleared, so calling this twice on one builder would merge the results
		// of both calls.
		initEntitiesMap(userID);  //init the entities map		
		filterEntitiesMap(requestElement);  //filter the map
		
		//copy the map to a list
		ArrayList<ConfigEntityData> values = new ArrayList<ConfigEntityData>(entitiesMap.values()); 
		sortEntitiesMap(requestElement, values);  //sort the list
		buildResponseFromList(values, requestElement, responseDoc);  //build the response xml from the sorted list		

		return responseDoc;		
	}
	
	
	/**
	 * iterates through the focal point instances, creates an InstanceData object for each instance, gets the instance
	 * details using the concrete implementation of the method getEntitiesDetails, and store the data in the
	 * entitiesMap. 
	 * @param userID
	 * @throws Exception 
	 */
	protected void initEntitiesMap(String userID) throws Exception{
		// The user id must be a decimal integer here; a non-numeric id throws
		// NumberFormatException, which the catch below does not handle.
		Iterator<WebInstanceInfo> instIter = webInstancesManager.getInstances().iterator();	
    	UserPermissionsManager permissionManager = null;
    	try{
	    	permissionManager = new UserPermissionsManager(Integer.parseInt(userID));
    	}catch(PssInternalException e1){
    		logger.severe("failed to create an instance of UserPermissionsManager", e1);
    		// Failing to build the permission manager aborts the whole request instead of
    		// returning an empty list.
    		throw e1;
    	}
        
        while (instIter.hasNext()){
			WebInstanceInfo instInfo = instIter.next();
		    long instanceId = instInfo.getInstanceID();
		    
		    logger.fine("AbstractConfigEntityListBuilder:: initEntitiesMap() - Got instance info: " + instInfo.toString());
		    String clusterName = instInfo.getClusterName();
    	    boolean hasPermission = false;
        	// Without a cluster the check is on the instance id; with a cluster it is on the
        	// cluster's apptier id, so every member of a cluster passes or fails together only if
        	// they share that apptier id.
        	if (clusterName == null){	//an instance outside a cluster is checked by itself, a cluster instance by its apptier
	        	hasPermission = hasInstancePermission(permissionManager, String.valueOf(instInfo.getInstanceID()));	        	
        	}else{
        		hasPermission = hasApptierPermission(permissionManager, String.valueOf(instInfo.getClusterApptierID()));
        	}
        	if (!hasPermission){
        		continue;  //go to the next instance
        	}	        				    
		    InstanceData instData = new InstanceData(instanceId);
		    instData.setInstanceName(instInfo.getInstanceName());
		    instData.setServerName(instInfo.getServerName());
		    instData.setApptierEnvSet(instInfo.getApptierEnvSet());
		    // The details text comes from the concrete subclass and is taken per instance, before
		    // grouping.
		    instData.setDetails(getEntitiesDetails(instInfo));
		    instData.setClusterId(instInfo.getClusterID());
		    instData.setClusterApptierID(instInfo.getClusterApptierID());
		    if (logger.isLoggerLevelEnabled(Level.FINE)){
		    	logger.fine("AbstractConfigEntityListBuilder::initEntitiesMap() - created instance data.\n " + instData.toString());
		    }
		    
		    if (logger.isLoggerLevelEnabled(Level.FINE)){
		    	logger.fine("AbstractConfigEntityListBuilder::initEntitiesMap() - instance:  " + instInfo
		    			+ "belongs to cluster: " + clusterName);
		    }
		    // A null cluster name marks a standalone instance and is also passed to the entity as
		    // its cluster name.
		    if (clusterName == null){ //individual instance
		    	ConfigEntityData entityData = new ConfigEntityData(clusterName, instData);
			    entitiesMap.put(instData.getInstanceServerStr(), entityData);	
			    if (logger.isLoggerLevelEnabled(Level.FINE)){
			    	logger.fine("AbstractConfigEntityListBuilder::initEntitiesMap() - adding entity to entitiesMap:\n " + entityData.toString());
			    }    		
		    }else{ //cluster instance	    	
		    	// The first permitted instance of a cluster creates the entity; later ones are
		    	// appended to it in iteration order.
		    	ConfigEntityData entityData = entitiesMap.get(clusterName);
		    	if (entityData != null){
		    		entityData.addInstanceData(instData);
		    		if (logger.isLoggerLevelEnabled(Level.FINE)){
		  		    	logger.fine("AbstractConfigEntityListBuilder::initEntitiesMap() - added instance to entity:\n" + entityData.toString());
		  		    }		    		
		    	}else{	  //entity doesn't exist in the entitiesMap	yet, create it and add to map		    				    		
		    		entityData = new ConfigEntityData(clusterName, instData);
				    entitiesMap.put(clusterName, entityData);
				    if (logger.isLoggerLevelEnabled(Level.FINE)){
		  		    	logger.fine("AbstractConfigEntityListBuilder::initEntitiesMap() - adding entity to entitiesMap\n" + entityData.toString());
		  		    }				    
		    	}			    
		    	
		    }
		}//while
        if (logger.isLoggerLevelEnabled(Level.FINE)){
        	logger.fine("AbstractConfigEntityListBuilder::initEntitiesMap() - entitiesMap: " + getEntitiesMapStr());		
        }
	}
	
	/**
	 * Needs ADMINISTRATE_EXECUTE on the instance. A lookup failure is logged and counted as no
	 * permission, so the instance is skipped, not the request.
	 */
	protected boolean hasInstancePermission(UserPermissionsManager permissionManager, String instanceId) throws PssInternalException{
		boolean hasPermission = false;
        try{
        	hasPermission = permissionManager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE,
													        instanceId,
													        new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
        }catch(PssInternalException e){
        	logger.severe("Failed to get instance permission using UserPermissionsManager. "
        			+ "instance id = " + instanceId + " user id = " + permissionManager.getUserId(), e);
        	hasPermission = false;
        }
		return hasPermission;
	}
	
	/**
	 * Same rule as the instance check but on the apptier resource type; lookup failures also mean
	 * no permission.
	 */
	protected boolean hasApptierPermission(UserPermissionsManager permissionManager, String apptierId) throws PssInternalException{
		boolean hasPermission = false;
        try{
        	hasPermission = permissionManager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER,
        													apptierId,
        													new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
        }catch(PssInternalException e){
        	logger.severe("Failed to get Apptier permission using UserPermissionsManager. "
        			+ "apptier id = " + apptierId + " user id = " + permissionManager.getUserId(), e);
        	hasPermission = false;
        }
		return hasPermission;
	}
	
	/**
	 * iterates through a list of ConfigEntityData objects and for each entity inserts a <row> DOM element with the relevant details
	 * into the response document. 
	 * 
	 * @param entitiesList - a list of ConfigEntityData objects.
	 * @param requestElement
	 * @param responseDoc
	 */
	public void buildResponseFromList(ArrayList<ConfigEntityData> entitiesList, Element requestElement, Document responseDoc){
    	// The request must have a columns element; each column's key picks the value, and output
    	// columns follow the request's order.
    	List requiredColumns = new ArrayList(requestElement.getChild("columns").getChildren("column")); 
    	Iterator<ConfigEntityData> entitiesIter = entitiesList.iterator();
    	int rownum = 0;
    	while (entitiesIter.hasNext()){
    		ConfigEntityData entityData = entitiesIter.next(); //got next ConfigEntityData object

    		Element columnsElement = new Element("columns");    
    		String columnName = null;
    		String columnValue = null;
    		Iterator requiredColumnsIter = requiredColumns.iterator();
    		while (requiredColumnsIter.hasNext()){
    			Element column = (Element)requiredColumnsIter.next();
    			columnName = column.getAttributeValue("key");

    			// An unknown key reuses the value from the previous column, or null on the first
    			// column, since columnValue is not reset per column.
    			if (columnName.equals("CONFIG_ENTITY")){
    				columnValue = entityData.getEntityName();
    			}else if(columnName.equals("APPTIER_ENV_NAME")){
    				columnValue = entityData.getApptierEnvStr();
    			}else if (columnName.equals("DETAILS")){
    				columnValue = entityData.getDetails();
    			}else if (columnName.equals("SERVER_MACHINE_NAME")){
    				columnValue = entityData.getServerName();
    			}else if (columnName.equals("INSTANCE_ID")){
    				columnValue = entityData.getOneInstanceId();
    			}else if (columnName.equals("ENTITY_TYPE")){
    				columnValue = entityData.getEntityType();
    			}else if(columnName.equals("CLUSTER_ID")){
    				columnValue = entityData.getClusterID();
    			}else if(columnName.equals("APPTIER_ID")){
    				columnValue = entityData.getClusterApptierID();
    			}
    			
    			ConfigDialogUtils.addColumnElement(columnsElement, columnName, columnValue);
    		}    		
			// The rownum attribute counts from 0 in the order of the sorted list.
			ConfigDialogUtils.addRowElementWithAttr(responseDoc.getRootElement().getChild("rowset"), columnsElement,
													"rownum", String.valueOf(rownum));
			rownum++;
    	}		
	}	
	
	
	/**
	 * clears entries from the map according to the filters specified in the filter from the client
	 * @param requestElement
	 */
	protected void filterEntitiesMap(Element requestElement){
    	// The request must contain parameters/filter; JDOM's getChildren returns an empty list
    	// rather than null, so no predicates means no filtering.
    	List predicatesList = requestElement.getChild("parameters").getChild("filter").getChildren("predicate");
    	if (predicatesList == null){
    		return;
    	}    	
    	Iterator predicatesIter = predicatesList.iterator();
    	// Predicates are applied one after another, so they combine as AND: an entity must pass
    	// every one.
    	while (predicatesIter.hasNext()){    //for each predicate specified in the request,
    		Element predicate = (Element)predicatesIter.next(); 
        	String columnName = predicate.getAttributeValue("key");
        	String value = predicate.getChildText("value");
        	filterEntitesByColumn(columnName, value); //clear entities by the current predicate
    	}		
	}
	
	/**
	 * filters entries from the map, according to the current predicate
	 * @param columnName
	 * @param value
	 */
	protected void filterEntitesByColumn(String columnName, String value){
		// Only these three keys filter; any other key is ignored. A null key throws
		// NullPointerException.
		if(columnName.equals("CONFIG_ENTITY")){
			filterByEntityName(value);
		}else if(columnName.equals("SERVER_MACHINE_NAME")){
			filterByServerName(value);
		}else if(columnName.equals("APPTIER_ENV_NAME")){
			filterByApptierEnv(value);
		}
	}
	
	protected void sortEntitiesMap(Element requestElement, List<ConfigEntityData> values){
    	// The request must contain parameters/sort/column with key and direction attributes, or
    	// this throws NullPointerException.
    	Element columnElement = requestElement.getChild("parameters").getChild("sort").getChild("column");
        String columnName = columnElement.getAttributeValue("key");
        String direction = columnElement.getAttributeValue("direction");
        Comparator<ConfigEntityData> comparator;
        
        // Entity name and server name both use the same comparator; any unknown key falls back to
        // it as well.
        if (columnName.equals("CONFIG_ENTITY")){
        	comparator = new ConfigEntityComparator();
        }else if (columnName.equals("SERVER_MACHINE_NAME")){
        	comparator = new ConfigEntityComparator();
        }else if (columnName.equals("APPTIER_ENV_NAME")){
        	comparator = new ConfigEntityApptierEnvComparator();
        }else{
        	comparator = new ConfigEntityComparator();    //default comparator, ascending
        }

        // Only "desc", in any case, reverses; any other direction sorts ascending.
        if (direction.equalsIgnoreCase("desc")){
        	comparator = Collections.reverseOrder(comparator);
        }
        Collections.sort(values, comparator);
		
	}
	
    /**
     * Keeps only entities whose name matches exactly, ignoring case; there is no partial match.
     */
    protected void filterByEntityName(String entityName){
    	Iterator<Entry<String, ConfigEntityData>> entitiesIter = entitiesMap.entrySet().iterator(); 
    	while (entitiesIter.hasNext()){
    		Entry<String, ConfigEntityData> entry = entitiesIter.next();    		
    		if (!entry.getValue().getEntityName().equalsIgnoreCase(entityName)){
    			entitiesIter.remove();
    		}
    	}    	
    }
    
    /**
     * Keeps only exact, case-insensitive server-name matches.
     */
    protected void filterByServerName(String ServerName){
    	Iterator<Entry<String, ConfigEntityData>> entitiesIter = entitiesMap.entrySet().iterator(); 
    	while (entitiesIter.hasNext()){
    		Entry<String, ConfigEntityData> entry = entitiesIter.next();    		
    		if (!entry.getValue().getServerName().equalsIgnoreCase(ServerName)){
    			entitiesIter.remove();
    		}
    	}    	    	
    }
    
    /**
     * The value is a comma-separated list, trimmed per token; an entity stays if it contains any
     * of the listed environments. An empty value gives an empty list.
     */
    protected void filterByApptierEnv(String ApptierEnv){
    	Iterator<Entry<String, ConfigEntityData>> entitiesIter = entitiesMap.entrySet().iterator();

    	//get a list with the selected environments
    	StringTokenizer tokenizer = new StringTokenizer(ApptierEnv, ",");
    	LinkedList<String> appEnvToFilterList = new LinkedList<String>();
    	while (tokenizer.hasMoreTokens()){
    		appEnvToFilterList.add(tokenizer.nextToken().trim());
    	}
    	
    	while (entitiesIter.hasNext()){
    		Entry<String, ConfigEntityData> entry = entitiesIter.next();
    		if (!entry.getValue().containsApptierEnv(appEnvToFilterList)){
    			entitiesIter.remove();
    		}
    	}    	    	
    }
	
	/**
	 * retrieves entity details specific to the type of entity and 
	 * returns a string containing those details.
	 * @param instanceInfo
	 * @return String
	 */
	public abstract String getEntitiesDetails(WebInstanceInfo instanceInfo);	
    
	public String getEntitiesMapStr(){
		// entitiesMap is created at construction, so this branch is reached only if a subclass
		// sets it to null.
		if (entitiesMap == null){
			return "entitiesMap is empty";
		}else{
			return entitiesMap.toString();
		}
	}	
}
