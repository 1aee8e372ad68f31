package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.Service;
import com.sydalia.autodiscovery.detectors.Services;

/**
 * This data model holds the results of a services probe.	
 */
public class ServicesProbeResult implements ProbeResult {
    
	private Services m_services;
    
    public ServicesProbeResult() {
    	m_services = new Services();
    }

    /**
     * Name, command and pid are passed as parsed, and any of them may be null when a line has
     * fewer fields.
     */
    public void addService(String name, String command, String pid) {
    	m_services.setService(name, command, pid);	
    }
    
    /**
     * Matching on the name pattern and command filter is left entirely to Services.
     */
    public Service[] getServicesByNamePattern(String serviceNamePattern, String commandFilter) {
    	return m_services.getServiceByNamePattern(serviceNamePattern, commandFilter);
    }
    
    public Service[] getServices() {
    	return m_services.getServices();
    }
    
    /**
     * Returns a string with detailed details of service probe result from agent.
     * @return message with service probe result from agent.
     */
    public String toString() {
        return m_services.toString();
    }
}
