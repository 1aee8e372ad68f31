/*
 * Accumulates one detection's results: instances grouped by server name, servers keyed by main
 * server name, connections, local and remote sockets keyed by number, start and end times,
 * per-probe execution times, the target OS type and one error. addDetectorResponse merges another
 * response into this one. getPartialFailure checks each instance against the required output
 * properties of the detector entry that the factory returns for a message code and the stored OS
 * type. Subclasses supply toString, which getResultStr returns.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.Connection;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.autodiscovery.topology.Server;
import com.sydalia.autodiscovery.topology.TopologyEntity;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class AbstractDetectorResponse implements DetectorResponse
{
    /**
     * The TreeMap keeps server names sorted, so iteration goes in name order; a null server name
     * cannot be a key here, because put throws NullPointerException under natural ordering.
     */
    private Map<String, List<Instance>> m_instances = new TreeMap<String, List<Instance>>();
    private String m_technology;
    /**
     * Only the last error is kept, because addI3Error overwrites it.
     */
    private I3Error m_i3Error;
    private Date m_detectionStartTime = null;
    private Date m_detectionEndTime = null;
    private Map<String, String> m_totalProbeExecutionTimes;
    private String m_targetOSType;
    private Map<String, Server> m_servers = new HashMap<String, Server>();
    private List<Connection> m_connections = new ArrayList<Connection>();
    /**
     * putAll here and in addRemoteSockets lets a later socket with the same number replace the
     * earlier one.
     */
    private Map<Integer, ADSocket> m_localSockets = new HashMap<Integer, ADSocket>();
    private Map<Integer, ADSocket> m_remoteSockets = new HashMap<Integer, ADSocket>();
    

    public final static String HOME_DIRECTORY = "homeDir";
    public final static String VERSION = "version";
    public final static String DETECTED_VERSION = "adDetectedVersion";
    public final static String VERSION_NUM_BITS = "versionBitsNum";
    public final static String PORTS = "ports";
    
    public AbstractDetectorResponse(String technology)
    {
    	m_technology = technology;
    }
    
    public AbstractDetectorResponse()
	{	
	}

	public String getTechnology(){
    	return m_technology;
    }
    
    public void addInstance(Instance instance)
	{
		// keep the reported version as the detected version
    	String version = instance.getProperty(VERSION);
    	// Copying version to adDetectedVersion keeps the reported value under its own key if
    	// VERSION is changed later.
    	if( version != null)
    	{
    		instance.setProperty(DETECTED_VERSION,version);
    	}
    	String key = instance.getServerName();
    	// The first instance for a server creates its list, and later ones append to it: two
    	// instances on "hostA" give one key with a list of two.
    	List<Instance> instances = m_instances.get(key);
    	if (instances == null) 
    	{
    		instances = new ArrayList<Instance>();
    		instances.add(instance);
    		m_instances.put(key,instances);
    	}
    	else 
    	{
    		instances.add(instance);
    	}		
	}
    
    public void addI3Error(I3Error error)
    {
    	m_i3Error = error;
    }
    
    public I3Error getI3Error()
    {
    	return m_i3Error;	
    }
    
    /**
     * Returns the live map, so a caller's changes alter this response.
     */
    public Map<String, List<Instance>> getInstances(){
    	return m_instances;
    }
    
    public List<Instance> getServerProductInstances( String serverName, String productName)
	    {
    	List<Instance> rc = new ArrayList<Instance>();
    	// Returns an empty list when the server has no instances; instances without a productName
    	// property are skipped.
    	List<Instance> instances = m_instances.get( serverName);
    	if( instances == null)
    	{
    		return rc;
    	}
    	for(Instance instance : instances)
    	{
    		String instanceProductName = instance.getProperty( "productName");
    		// The product name must match exactly and with the same case, unlike
    		// isTechnologyFound, which ignores case.
    		if( instanceProductName != null && instanceProductName.equals(productName))
    		{
    			rc.add( instance);
    		}
    	}
    	return rc;
	    } 

   
    /**
     * Returns null, not an empty list, for a host with no instances.
     */
    public List<Instance> getInstancesOnServer(String hostName){
    	return m_instances.get(hostName);
    }
    
    public void setDetectionStartTime()
    {
    	m_detectionStartTime = new Date();
    }
    
    public Date getDetectionStartTime()
    {
    	return m_detectionStartTime;
    }
    
    public abstract String toString();
    
    public void setTotalProbeExecutionTime( Map<String,String> probeExecutionTimes)
    {
    	m_totalProbeExecutionTimes = probeExecutionTimes;
    	return;
    }
    
    public Map<String,String> getTotalProbeExecutionTimes()
    {
    	return m_totalProbeExecutionTimes;
    }
    
    public void setDetectionEndTime()
    {
    	m_detectionEndTime = new Date();
    }
    
    public Date getDetectionEndTime()
    {
    	return m_detectionEndTime;
    }
    
     public void setTargetOSType( String osType)
     {
    	 m_targetOSType = osType;
    	 return;
     }
     
     public String getTargetOSType()
     {
    	 return m_targetOSType;
     }
     
    
    /**
     * Returns one line per instance that lacks a required property, or null when none is missing;
     * an ADException from the factory lookup yields the text "Unable to load detectors factory"
     * rather than an exception.
     */
    public String getPartialFailure(String msgCode) throws PssInternalException 
    {
		StringBuffer rc = new StringBuffer();
		
		DetectorsFactory factory;
		try {
			factory = DetectorsFactory.getDetectorsFactory();
			DetectorEntry detectorEntry = factory.getDetectorEntry(msgCode, m_targetOSType);
			String[] requriedOutProperties = detectorEntry.getRequiredOutProperties();
			
			Iterator<Map.Entry<String,List<Instance>>> serversIterator = m_instances.entrySet().iterator(); 
			while (serversIterator.hasNext())
			{
			  Map.Entry<String,List<Instance>> entry = serversIterator.next();
			  String serverName = entry.getKey();			  
			  List<Instance> currServerInstances = entry.getValue();
			  int currNumOfInstances = currServerInstances.size();
			  for (int i=0; i<currNumOfInstances; i++)
			  {
				  String missingInstanceProperties = ""; 
				  Instance currInstance = currServerInstances.get(i);
				  for (int j=0; j<requriedOutProperties.length; j++)
				  {
					  String property = currInstance.getProperty(requriedOutProperties[j]);
					  // An empty string counts as missing, the same as null.
					  if (property == null || property.equals(""))
					  {
						  // With required {homeDir, version} and only version set, this builds
						  // "homeDir, " for the message.
						  missingInstanceProperties += requriedOutProperties[j] + ", ";
					  }
				  }
				  if (missingInstanceProperties.length() > 0)
				  {
					  rc.append("Required output properties:" + missingInstanceProperties 
							  + " were not found for instance:" + currInstance + " on server:" + serverName + "\n");
				  }
			  }
			}
		} catch (ADException e) {
			rc.append("Unable to load detectors factory");
		}
		if (rc.length() == 0)
		{
			return null;
		}
		return rc.toString();
	}
    
    public String getResultStr()
    {
    	return toString();
    }
		
	/**
	 * Connections are appended with duplicates kept, servers go through the addServer rule, and
	 * sockets overwrite by number. For instances, a new host receives a copy of the other
	 * response's list, so later additions here leave that list unchanged, while a known host has
	 * the other list appended. Null host keys are skipped.
	 */
	public void addDetectorResponse(DetectorResponse detectorResponse) throws ADException
	{
		addConnections(detectorResponse.getConnections());
		addServers(detectorResponse.getServers());
		addLocalSockets(detectorResponse.getLocalSockets());
		addRemoteSockets(detectorResponse.getRemoteSockets());

		Map<String, List<Instance>> instancesForServers = detectorResponse.getInstances();
		Set<Map.Entry<String, List<Instance>>> entrySet =  instancesForServers.entrySet();
		String hostName = null;
		Iterator<Map.Entry<String, List<Instance>>> iter = entrySet.iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String, List<Instance>> entry = iter.next();
			hostName = entry.getKey();
			if (hostName == null)
			{
				continue;
			}
			List<Instance> instancesListForServer = m_instances.get(hostName);
			if (instancesListForServer == null)
			{
				m_instances.put(hostName, new ArrayList<Instance>(instancesForServers.get(hostName)));
			}
			else
			{
				instancesListForServer.addAll(instancesForServers.get(hostName));
			}
		}
	}
	
	/**
	 * A null list is ignored.
	 */
	private void addServers(List<Server> servers) 
	{
		Server server;
		if (servers != null)
		{
			for (Iterator<Server> iter = servers.iterator(); iter.hasNext();) 
			{
				server = iter.next();
				addServer(server);
			}
		}
	}
		
	public boolean isTechnologyFound(String serverName, String technology)
	{
		boolean rc = false;
		List<Instance> instancesListForServer = m_instances.get(serverName);
		if (instancesListForServer == null)
		{
			return rc;
		}
		Iterator instanceIterator = instancesListForServer.iterator();
		Instance instance;
		// Stops at the first instance whose productName equals technology ignoring case;
		// equalsIgnoreCase returns false for an instance without productName, so the search moves
		// on.
		do 
		{
			if (!instanceIterator.hasNext())
			{
				break;
			}
			instance  = (Instance)instanceIterator.next();
			rc = technology.equalsIgnoreCase(instance.getProperty("productName"));
		}
		while (!rc);
		return rc;
	}
	
	/**
	 * Adds the server under its main server name. An already known server is
	 * replaced only when the new one has a FULL discovery status.
	 * 
	 * @param server
	 */
	public void addServer(Server server) 
	{
		String serverName = server.getMainServerName();
		boolean addServer = false;
		// A second server with the same name is dropped unless its status is FULL, and a FULL one
		// replaces even an earlier FULL one.
		Server serverExists = m_servers.get(serverName);
		if (serverExists == null)
		{
			addServer = true;
		}
		else
		{
			addServer = server.getDiscoveryStatus() == TopologyEntity.DiscoveryStatus.FULL;
		}
		if (addServer)
		{
			m_servers.put(serverName, server);
		}
		return;
	}
	
	public List<Server> getServers() 
	{
		// A fresh list built from the HashMap values, so its order is unspecified and changing it
		// does not touch this response.
		return new ArrayList<Server>(m_servers.values());
	}

	/**
	 * Add connection list to the detector response.
	 * 
	 * @param connections the list of connection to add
	 */
	public void addConnections(final List<? extends Connection> connections) 
	{
		// Keeps duplicates and the order of the added list; a null list makes addAll throw
		// NullPointerException.
		m_connections.addAll(connections);
	}
	
	/**
	 * 
	 * @return the list of connections added to this detector response.
	 */
	public List<Connection> getConnections() 
	{
		// The live list, which addConnections and addDetectorResponse keep extending.
		return m_connections;
	}
	
	@Override
	public void addLocalSockets(Map<Integer, ADSocket> sockets) 
	{
		this.m_localSockets.putAll(sockets);
	}

	@Override
	public Map<Integer, ADSocket> getLocalSockets() 
	{
		return this.m_localSockets;
	}

	@Override
	public Map<Integer, ADSocket> getRemoteSockets() 
	{
		return this.m_remoteSockets;
	}

	@Override
	public void addRemoteSockets(Map<Integer, ADSocket> sockets) 
	{
		this.m_remoteSockets.putAll(sockets);
	}
	
	public Server getServer(String serverName) 
	{
		return m_servers.get(serverName);
	}
	
	public Set<String> getTechnologies(String serverName)
	{
		Set<String> rc = new HashSet<String>();
		List<Instance> instancesListForServer = m_instances.get(serverName);
		if( instancesListForServer != null)
		{
			for(Instance instance: instancesListForServer)
			{
				// A HashSet collapses repeated product names, and an instance without productName
				// adds a null element.
				rc.add( instance.getProperty( "productName"));
			}
		}
		return rc;
	}
	
	@Override
	public DetectorResponse getResultDetectorResponse() {
		// Returns this same object.
		return this;
	}
}
