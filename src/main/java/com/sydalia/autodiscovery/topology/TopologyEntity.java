package com.sydalia.autodiscovery.topology;

import java.util.Map;
import java.util.Set;

/**
 * Base interface to represent a topology entity
 */
public interface TopologyEntity extends TopologyBasicEntity{
	
	/**
	 * The kinds of node that can appear in a topology.
	 */
	public enum Type{
		INSTANCE,
		SERVER,
		CONNECTION, 
		SOCKET
	}
	
	/**
	 * PARTIAL marks an entity known only in part, for example a server seen only from remote
	 * connections; FULL marks a completed discovery.
	 */
	public enum DiscoveryStatus{
		PARTIAL,
		FULL
	}
	
	public String getServerName();
	public String getName();
	public void setName(String aName);
	public String getProperty(String propertyTagName);
	public void setProperty(String aPropertyTag, String aPropertyValue);
	public Map<String,String> getEntityProperties();
	/**
	 * Set custom properties for the entity
	 * 
	 * @param adProperties
	 */
	public void setAdProperties(Set<Property> adProperties);
	
}
