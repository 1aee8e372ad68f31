package com.sydalia.tpm.expert.j2ee.dynamicTypes;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.j2ee.collectorComm.CollectorUtils;
import com.sydalia.tpm.expert.shared.ServerNameAndType;
import com.sydalia.tpm.shared.FpLogger;

import java.util.List;

import org.jdom.Element;

/**
 * This class handles the dynamic types for the Collectors and the UI.
 * Mostly done by a proxy to the DynamicTypesMap which offers methods to work on it.
 *
 */
public class DynamicTypesManager {

	private DynamicTypesMap dynamicTypesMap;
	/**
	 * Cleared whenever the UI reads type lists, and set again once it saves settings, so new types
	 * found in between get the shared custom column instead of a column of their own.
	 */
	private boolean collectorAllocationAvailable = true; //when set, new types get allocated in the map and the allocation is sent to the Collectors
	
	/**
	 * Built eagerly at class load, which reads the registry through the DynamicTypesMap
	 * constructor.
	 */
	private static DynamicTypesManager instance = new DynamicTypesManager();
	
	private DynamicTypesManager()
	{
		initialize();
	}
	
	public static DynamicTypesManager getInstance()
	{
		return instance;
	}
	
	//Initializes the manager and fill the values from the registry;
	private void initialize()
	{
		dynamicTypesMap = new DynamicTypesMap();
	}
	
	//Sends the update to the designated Collector
	private void refreshDynamicTypesOnCollector(String collectorHostName) throws PssInternalException
	{
		FpLogger.getLogger().fine("-1", "Send dynamic types update to " + collectorHostName , null);
		CollectorUtils.sendRequestToCollector("dynamic-types-update",collectorHostName);
	}
	
	//Notifies all JE Collectors of the dynamic types update
	public void refreshDynamicTypesOnCollectors() throws PssInternalException
	{
		List<ServerNameAndType> collectorList = CollectorUtils.getJEandDNCollectorsList();	
		
		for(ServerNameAndType hosts : collectorList){
			// The list also holds DN collectors; only JE ones get the update.
			if(hosts.getServerType().equals("JE")){
				refreshDynamicTypesOnCollector(hosts.getServerName());
			}
		}
	}

	//function for checking if allow the collectors to get allocation changes
	public synchronized boolean isCollectorAllocationAvailable()
	{
		return collectorAllocationAvailable;
	}
	
	public synchronized void enableCollectorAllocationAvailable()
	{
		collectorAllocationAvailable = true;
	}
	
	public synchronized void disableCollectorAllocationAvailable()
	{
		collectorAllocationAvailable = false;
	}
	
	/**
	 * Allocates the types that are not mapped yet and returns the types mapping wrapped in a request element
	 * @param types
	 * @param requestId
	 * @return Element
	 */
	public Element checkTypes(String types[], String requestId) 
			throws PssInternalException
	{
		boolean foundChanges = false;	//if found new types, the manager will update the registry and the collector
		// This is the live registry element; it is detached below before being wrapped, so the new
		// type entries are added to the registry tree itself.
		Element response = dynamicTypesMap.getTypesColumns();  //this gets the custom type mapping
		for (String type : types)
		{
			FpLogger.getLogger().fine("-1", "new type = " + type , null);
			if(!dynamicTypesMap.typeExists(type))
			{
				foundChanges = true;
				FpLogger.getLogger().fine("-1", "type doesnt exists" , null);
				// Counted as a change even while allocation is disabled, but with allocation off
				// the registry and collectors are left alone.
				String dbCol = allocateNewType(type);
				response.addContent(new Element(DynamicTypesMap.TYPE_TAG).setAttribute(DynamicTypesMap.TYPE_NAME_TAG, type).addContent(new Element(DynamicTypesMap.DB_COLUMN_TAG).setText(dbCol)));
			}
		}
		
		// Reads the field without the lock that its accessors take.
		if(collectorAllocationAvailable && foundChanges) //live type, allocate
		{
			dynamicTypesMap.updateRegistry();
			refreshDynamicTypesOnCollectors();
		}
		// Detaching a null response (a failed registry read) would throw NullPointerException; an
		// empty types array still returns the current mapping.
		response.detach();
		Element root = new Element("request");
		root.setAttribute("id", requestId);
		root.addContent(response);
		return root;
	}
	
	private String allocateNewType(String typeName)
	{
		if(collectorAllocationAvailable)
		{
			return dynamicTypesMap.allocateNewType(typeName);
		}
		else
		{
			return DynamicTypesMap.CUSTOM_COLUMN;
		}
	}
	
	public List<String> getTypesWithColor(){
		// Getting any list freezes allocation until updateDynamicTypesSettings runs, so the UI
		// edits a stable set.
		disableCollectorAllocationAvailable();
		return dynamicTypesMap.getTypesWithColor();
	}
	
	public List<String> getTypesWithNoDBMapping(){
		disableCollectorAllocationAvailable();
		return dynamicTypesMap.getTypesWithNoDBMapping();
	}
	
	public List<String> getTypesWithCustomColor(){
		disableCollectorAllocationAvailable();
		return dynamicTypesMap.getTypesWithCustomColor();
	}
	
	public void updateDynamicTypesSettings(String[] typesWithColor, String[] typesWithCustomColor, String[] typesWithNoDBMapping) 
		throws PssInternalException
	{
		// The collectors are refreshed even when nothing changed; if updateMap throws, allocation
		// stays disabled.
		if(dynamicTypesMap.updateMap(typesWithColor, typesWithCustomColor, typesWithNoDBMapping))
		{
			updateRegistry();
		}
		refreshDynamicTypesOnCollectors();
		enableCollectorAllocationAvailable();
			
    }
	
	private void updateRegistry()
	{
		dynamicTypesMap.updateRegistry();
	}
	
	public String getTypeColor(String typeName)
	{
            return dynamicTypesMap.getTypeColor(typeName);
	}
	
	
}
