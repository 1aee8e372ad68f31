/*
 * Server persistence contract. It reads servers by name, IP, discovery status or partial match,
 * maps IP addresses to server names, and saves, deletes or fully stores servers, all through a
 * caller-supplied ADDBContext.
 */
package com.sydalia.autodiscovery.topology.dao;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.topology.Server;
import com.sydalia.autodiscovery.topology.TopologyEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ServerDAO extends ADDAO{
	public List<String> getServerNames(ADDBContext context, TopologyEntity.DiscoveryStatus discoveryStatus) throws ADException;
	/**
	 * Takes the context as its second argument, unlike the other methods.
	 */
	public List<String> getIPsWithoutServerNames(List<String> ipList , ADDBContext context) throws ADException;

	public Server getCompleteServerByName(ADDBContext context, String serverName) throws ADException;
	public Server getServerByIP(ADDBContext context, String ipAddress) throws ADException;		
	public void saveNewPartialServers(ADDBContext context, List<Server> servers) throws ADException;
	public void deleteServers(ADDBContext context, List<Server> servers) throws ADException;
	public void saveFullyDiscoveredServer(ADDBContext context, Server server) throws ADException;
	public List<Server> getMatchingServers(ADDBContext context, Server partialServer) throws ADException;	
	public void initServersWithI3SupportAndTechnologies(ADDBContext context, Map<String, Set<String>> serversSupportedTechnologies) throws ADException;
	/**
	 * Unlike every other method here, declares no ADException.
	 */
	public Map<String, String> getServersNamesByIPs(ADDBContext context, String[] ipAddresses);
}
