/*
 * Carries the netstat probe's target host name and its connection-state and protocol filter. It is
 * built either from a properties string or directly from a filter object. The string constructor
 * reads "server-name" and passes the same string to NetworkConnectionFilter; the filter
 * constructor leaves the host name null. The add methods and isEmpty delegate to the filter.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.NetworkConnectionFilter;
import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.Properties;

public class NetstatProbeParams implements ProbeParams {
	
	private NetworkConnectionFilter m_networkConnectionFilter;

    private String  m_targetHostName;
	
	public NetstatProbeParams(String inputProperties) {
        Properties properties = StringUtils.getProperties(inputProperties);
        m_targetHostName = properties.getProperty("server-name");

		m_networkConnectionFilter = new NetworkConnectionFilter(inputProperties);
	}
    
    public NetstatProbeParams(NetworkConnectionFilter filter) {
        m_networkConnectionFilter = filter;
    }
	
	
	@Override
	public String toString() {
		// Renders only the filter, not the host name.
		return m_networkConnectionFilter.toString();
	}
    
    public NetworkConnectionFilter getNetworkConnectionFilter(){
        return m_networkConnectionFilter;
    }

    public void addConnectionStateFilter(String connectionStateFilter){
        m_networkConnectionFilter.addConnectionStateFilter(connectionStateFilter);
    }

    public void addProtocolFilter(String protocolFilter){
        m_networkConnectionFilter.addProtocolFilter(protocolFilter);
    }

    @Override
    public boolean isEmpty() {
        return m_networkConnectionFilter.isEmpty();
    }

    public String getTargetHostName() {
        return m_targetHostName;
    }

}
