/*
 * Keeps a cached map from instance name to DotnetInstanceInfo, loaded from
 * products/dotnet/config/instances.xml relative to the working directory. getInstances checks the
 * file's modification time at most once per 60 seconds and rebuilds the whole map only when that
 * time has moved forward; getInstance and toString read the cached map and never trigger a load.
 * The new map is built without holding the lock and then swapped in by a single assignment, so
 * readers see either the old or the new set of instances.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.dotnet;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

public class DotNetInstancesManager 
{
	//************************************************************************************
	// Data members:
	//************************************************************************************
	
	// Name of the instance to its parameters.
	private HashMap<String, DotnetInstanceInfo> instances = new HashMap<String, DotnetInstanceInfo>();
	
	/**
	 * Both hold epoch milliseconds; starting at zero makes the first getInstances call read the
	 * file.
	 */
	long lastModifiedTime = 0;
	long lastCheckedTime = 0;
	
	//************************************************************************************
	// Methods:
	//************************************************************************************
	
	/***************************************************************************
	 * Name: getInstances
	 * Description: returns all the DotnetInstanceInfo objects of the local instances.
	 * Scope: public
	 **************************************************************************** */
	public Collection<DotnetInstanceInfo> getInstances() throws Exception
	{
		loadInstancesIfNeeded();
		// The returned list is a snapshot, so callers can iterate it while a later reload swaps
		// the map.
		ArrayList<DotnetInstanceInfo> list = new ArrayList<DotnetInstanceInfo>(instances.values().size());
		synchronized(instances)
		{
			for(DotnetInstanceInfo instInfo : instances.values())
				list.add(instInfo);
		}
		return list;
	}

	private void loadInstancesIfNeeded() throws Exception
	{
		long now = System.currentTimeMillis();
		// A call within 60000 ms of the previous check returns the cached instances unchanged,
		// even if the file has been edited meanwhile.
		if(now - lastCheckedTime < 60000)
			return;
		
		lastCheckedTime = now;
		
		File f = new File("products/dotnet/config/instances.xml");
		// File.lastModified returns 0 for a missing file, which never exceeds the stored time, so
		// a missing file keeps the previously loaded instances.
		long lastModified = f.lastModified();
		if(lastModified > lastModifiedTime)
		{
			lastModifiedTime = lastModified;
			loadInstances(f);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadInstances(File f) throws Exception
	{
		Document d = XmlUtility.getDocumentFromFile(f.getAbsolutePath());
		Element root = d.getRootElement();
		String serverName = BasicConfigurationManager.getLocalServerName();
		
		HashMap<String, DotnetInstanceInfo> tmpInstances = new HashMap<String, DotnetInstanceInfo>();
		for(Object o : root.getChildren("instance"))
		{
			Element e = (Element)o;
			// Each instance element needs a name attribute; a later element with the same name
			// replaces the earlier one in the map, and every instance is tied to the local server
			// name.
			String instanceName = e.getAttribute("name").getValue();
			DotnetInstanceInfo instInfo = new DotnetInstanceInfo(e, serverName, instanceName, BasicConfigurationManager.getConfManagerInstance());
			tmpInstances.put(instanceName, instInfo);
		}
		
		synchronized(instances)
		{
			instances = tmpInstances;
		}
	}
	
	/***************************************************************************
	 * Name: getInstance
	 * Description: returns the DotnetInstanceInfo object of the desired local instance.
	 * Scope: public
	 ***************************************************************************** */
	public DotnetInstanceInfo getInstance(String instanceName) 
	{
		synchronized(instances)
		{
			return instances.get(instanceName);
		}
	}
	
	@Override
	public String toString(){
		// Lists only the instance names currently cached.
		return instances.keySet().toString();
	}


}
