package com.sydalia.autodiscovery.probes;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains server names probe's result - a map of IPs to server names.
 */
public class ServerNamesProbeResult implements ProbeResult {
    /**
     * One name per IP, so a repeated IP keeps only the last name added.
     */
    private Map<String, String> m_ipNames;

    public ServerNamesProbeResult() {
        m_ipNames = new HashMap<String, String>();
    }

    /**
     * Returns server names by IP 
     * @return map of IP to server name.
     */
    public Map<String, String> getIPServerNameServers() {
        // Returns the live map, not a copy; changes made by callers show up in this result.
        return m_ipNames;
    }

    /**
     * Adds server name by IP
     */
    public void addServer(String ip, String serverName) {
        // HashMap allows a null key and null values; the parser can pass a null IP here.
        m_ipNames.put(ip, serverName);
    }

    /**
     * Returns a string with detailed details of discovered server names.
     * @return message with discovered server names.
     */
    public String toString() {
        // Starts with a newline so the result begins on its own line when appended to other log
        // text.
        return "\nServerNameProbeResult: " + m_ipNames.toString();
    }
}
