/*
 * Expands each discovered instance into the set of servers it monitors and records those servers,
 * with their IPs, on the instance. detect handles an instance that has an infraPort property by
 * running a query through getI3FPMonitoredServers on that host and port to get server full names.
 * An instance without that property maps to the given server name alone. The union of all names is
 * resolved to IPs in one probe call, and each name is added to the response as a partially
 * discovered server. Each instance then gets an i3MonitoredServersIPS property built from its own
 * names.
 */
package com.sydalia.autodiscovery.engine.tasks;

import com.sydalia.autodiscovery.ADUtil;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.detectors.I3XMLDetectorResponse;
import com.sydalia.autodiscovery.engine.DetailedDetector;
import com.sydalia.autodiscovery.probes.ProbesManager;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.SetUtils;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.autodiscovery.topology.Server;
import com.sydalia.autodiscovery.topology.TopologyEntity;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class I3FPDetailedDetector extends DetailedDetector
{
	private static final String ROW = "row";
	private static final String ROWSET = "rowset";
	private static final String INFRA_PORT = "infraPort";
	private static final String GET_I3_INSTANCES_SERVERS = "select distinct * from ps_insm_server_machine servers where servers.insm_deleted='F'";

	@Override
	public void detect(String serverName, List<Instance> instancesList, DetectorResponse serverResponse)
			throws PssInternalException
	{
		Map<Instance, Set<String>> i3fpServers = new HashMap< Instance, Set<String>> ();
		Set<String> allInstancesServers = new HashSet<String>();
		for (Instance instance: instancesList)
		{
			String port =  instance.getProperty(INFRA_PORT);
			Set<String> instanceServers = null;
			// Without a port or a server name there is nothing to query, so the instance is
			// treated as monitoring only the given server name.
			if (port == null || serverName == null)
			{
				instanceServers = new HashSet<String>();
				instanceServers.add(serverName);
			}
			else
			{
				instanceServers = getI3FPMonitoredServers(serverName, port);
			}
			i3fpServers.put(instance, instanceServers);
			allInstancesServers.addAll(instanceServers);
		}
		
		String servers = SetUtils.setToString(allInstancesServers, "\n");
		ProbesManager probesManager = new ProbesManager(null, serverName);
		// All names are sent as one newline-separated string, so the probe resolves them in a
		// single call, and the returned map is looked up by server name below.
		Map<String, String> serverToIP = probesManager.getIPsForServerNamesProbeResult(servers);
		
		
		Iterator<String> iter = allInstancesServers.iterator();
		while (iter.hasNext())
		{
			// The parameter is reused as the loop variable, so after this loop it no longer holds
			// the server name that was passed in.
			serverName = iter.next();
			Server server = new Server(serverName, TopologyEntity.DiscoveryStatus.PARTIAL); 
			serverResponse.addServer(server);
		}
		
		for (Instance instance : instancesList)
		{
			String monitoredServers = "";
			Set<String> instanceServers = i3fpServers.get(instance);
			Iterator<String> serversIter = instanceServers.iterator();
			while (serversIter.hasNext())
			{
				String currServerName=serversIter.next();
				String ip= serverToIP.get(currServerName);
				// Each entry is prepended as ip:name; so the string ends with a semicolon and
				// lists names in reverse iteration order. For example, iterating a then b gives
				// ipB:b;ipA:a; . A name missing from serverToIP gets the text null as its IP.
				monitoredServers= ip + ":" + currServerName + ";" +monitoredServers;
			}
			
			instance.setProperty("i3MonitoredServersIPS", monitoredServers);
		}
		
	}
	
	public Set<String> getI3FPMonitoredServers(String serverName,String port) throws ADException
	{
		Set<String> monitoredServers = new HashSet<String>();
		try
		{
			// Five seconds, in milliseconds, for the query.
			long timeout = 5 * 1000L;
			    Document document = ADUtil.hsqlFreeQuery(serverName,port,GET_I3_INSTANCES_SERVERS,new Hashtable<>(),timeout);
				Element rootElement = document.getRootElement();
				String xmlIn = new XMLOutputter().outputString(document);
				
				ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Getting i3fp details list on server:" + serverName + " on port:" + port + " by running query has returned:"+xmlIn, null);
				// Each row under the rowset element contributes its INSM_FULL_NAME text, and the
				// set drops duplicate names.
				List<Element> rowsList = XmlUtility.getChildren(rootElement.getChild(ROWSET), ROW);
    			for(int i=0; i< rowsList.size();i++)
    			{
    				Element rowElement= rowsList.get(i);
    				String serverFullName = rowElement.getChild("INSM_FULL_NAME").getText();
    				monitoredServers.add(serverFullName);
    			}
			
		}
		catch (ADException e) {
			// A failed query is logged as a warning and the set is returned as filled so far, so
			// detect carries on instead of failing.
			Object[] params = {serverName, port};
			ADLogger.ADTLogger.log(Level.WARNING, "1006535", params, e);
		}
		return monitoredServers;

	}

	
	/**
	 * Manual entry point that queries a fixed host and port, then prints the names found and a
	 * newly created response object.
	 */
	public static void main(String[] args)
	{
		
		I3FPDetailedDetector i3fpServerdeteails = new I3FPDetailedDetector();
		try
		{
			DetectorResponse result = new I3XMLDetectorResponse();
			
			String host="aixhost.example";
			String port="25486";
			
			Set<String> servers = i3fpServerdeteails.getI3FPMonitoredServers(host,port);
			
			System.out.println(SetUtils.setToString(servers, "\n"));
			System.out.println(result);
		}
		catch (Throwable e)
		{
			ADLogger.focalLogger.log(Level.WARNING, "1005174", null, e);
		}
	}


	

}
