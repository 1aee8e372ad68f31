/*
 * Maps port numbers to their PortData, one claim per port, so that a set of requested ports can be
 * checked against ports already in use.
 */
package com.sydalia.insight.setup.components.types.ports;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class PortsData
{
	private HashMap<Integer, PortData> m_ports = new HashMap<Integer, PortData>();
	
	public void addPort(int port, boolean isWeb, int instanceId)
	{
		// Adding the same port again replaces the earlier claim.
		m_ports.put(port, new PortData(port, isWeb, instanceId));
	}

	public void validate(PortsData usedPortsData) throws PssInternalException
	{
		for (Integer port : m_ports.keySet())
		{
			PortData myPortData = m_ports.get(port);
			
			// Ports are matched by number only; the first clashing port throws and stops the loop.
			PortData theirPortData = usedPortsData.m_ports.get(port);
			
			if (theirPortData == null)
			{
				// the port is free
				continue;
			}
			else
			{
				myPortData.validate(theirPortData);
			}
		}		
	}

	public void addPorts(PortsData p1)
	{
		// Entries from p1 overwrite any existing claims on the same ports.
		m_ports.putAll(p1.m_ports);
	}
}
