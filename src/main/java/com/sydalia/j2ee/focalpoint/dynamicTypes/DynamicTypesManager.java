/*
 * Holds the single, eagerly created map of dynamic types and tells each collector to reload it
 * after changes. checkTypes gives columns to types not yet known and, while allocation is enabled,
 * saves the map to the registry and refreshes the collectors. The three type-list getters switch
 * allocation off, and updateDynamicTypesSettings switches it back on after applying new settings;
 * in between, new types get the default column and nothing is saved or pushed.
 */
package com.sydalia.j2ee.focalpoint.dynamicTypes;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.j2ee.focalpoint.collectorComm.CollectorUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.expert.j2ee.dynamicTypes.DynamicTypesMap;

import java.util.List;

import org.jdom.Element;

public class DynamicTypesManager
{
	private DynamicTypesMap dynamicTypesMap;
	/**
	 * Shared switch read by checkTypes and allocateNewType; the getters clear it and
	 * updateDynamicTypesSettings sets it again.
	 */
	private boolean collectorAllocationAvailable = true;
	private static DynamicTypesManager instance = new DynamicTypesManager(); 
	
	
	private DynamicTypesManager()
	{
		this.initialize();
	}
	
	public static DynamicTypesManager getInstance()
	{
		return instance;
	}
	
	
	private void initialize()
	{
		this.dynamicTypesMap = new DynamicTypesMap();
	}

	private void refreshDynamicTypesOnCollector(String collectorHostName) throws PssInternalException
	{
		FpLogger.getLogger().fine("-1", "Send dynamic types update to " +  collectorHostName, null);

		CollectorUtils.sendRequestToCollector("dynamic-types-update",
				collectorHostName);
	}

	public void refreshDynamicTypesOnCollectors() throws PssInternalException
	{
		List<String> collectorList = CollectorUtils.getCollectorsList();
		// Hosts are updated one at a time; an exception from one ends the loop, so hosts later in
		// the list are not sent the update.
		for (String hostName : collectorList)
		{
			refreshDynamicTypesOnCollector(hostName);
		}
	}

	
	public synchronized boolean isCollectorAllocationAvailable()
	{
		return collectorAllocationAvailable;
	}

	public synchronized void enableCollectorAllocationAvailable()
	{
		this.collectorAllocationAvailable = true;
	}

	public synchronized void disableCollectorAllocationAvailable()
	{
		this.collectorAllocationAvailable = false;
	}

	public Element checkTypes(String types[],String requestId) throws PssInternalException
	{
		boolean foundChanges = false;
		// The response starts from the map's current type columns and gains one element per new
		// type; for example, a new type X given column C adds a type element named X whose column
		// child holds C.
		Element response = dynamicTypesMap.getTypesColumns();
		for(String type:types)
		{
			FpLogger.getLogger().fine("-1", "new type = " + type, null);
			if(!dynamicTypesMap.typeExists(type))
			{
				foundChanges = true;
				FpLogger.getLogger().fine("-1", "type doesnt exists", null);
				String dbCol = allocateNewType(type);
				response.addContent(new Element("type").setAttribute("name", type)
						.addContent(new Element("column").setText(dbCol)));
			}
		}

		// The registry save and the collector refresh happen only when at least one type was new
		// and allocation is enabled.
		if(this.collectorAllocationAvailable && foundChanges)
		{
			dynamicTypesMap.updateRegistry();
			refreshDynamicTypesOnCollectors();
		}

		// Detached from any parent it has so that JDOM accepts it as content of the new request
		// element.
		response.detach();
		Element root = new Element("request");
		root.setAttribute("id", requestId);
		root.addContent(response);
		return root;
	}

	private String allocateNewType(String typeName)
	{
		if(this.collectorAllocationAvailable)
		{
			return dynamicTypesMap.allocateNewType(typeName);
		}
		return "JEIS_CUSTOM_SUM"; // we return the default dynamic type
	}

	public List<String> getTypesWithColor()
	{
		disableCollectorAllocationAvailable();
		return dynamicTypesMap.getTypesWithColor();
	}
	
	public List<String> getTypesWithNoDBMapping()
	{
		disableCollectorAllocationAvailable();
		return dynamicTypesMap.getTypesWithNoDBMapping();
	}
	
	public List<String> getTypesWithCustomColor()
	{
		disableCollectorAllocationAvailable();
		return dynamicTypesMap.getTypesWithCustomColor();
	}

	public void updateDynamicTypesSettings(String[] typesWithColor,String[] typesWithCustomColor,String[] typesWithNoDBMapping)
			throws PssInternalException
	{
		if(this.dynamicTypesMap.updateMap(typesWithColor,typesWithCustomColor,typesWithNoDBMapping))
		{
			updateRegistry();
		}
		// Collectors are refreshed and allocation is re-enabled even when updateMap reports no
		// change and the registry is left as it was.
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
