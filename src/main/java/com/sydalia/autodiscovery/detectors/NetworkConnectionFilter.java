/*
 * Keeps optional lists of connection states and protocols and writes them out as text for the
 * network parameters probe. The constructor fills both lists from a properties string, and the add
 * methods can extend them afterwards. toString turns whatever lists exist into arrays and passes
 * them to getParametersAsString. A list stays null until its property is found or its add method
 * is first called.
 */
package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * This holds the DVDiscoveryDetector input parameter information
 */
public class NetworkConnectionFilter
{
    public static final String LIST_PROPERTIES_DELIMITER = ",";
    public static final String PROTOCOLS = "PROTOCOLS";
    public static final String CONNECTION_STATES = "CONNECTION_STATES";
    private ArrayList<String> m_connectionStates;
    private ArrayList<String> m_protocols;
    public static final String DELIMITER = ",";

    public NetworkConnectionFilter(String inputProperties)
    {
        // Only the PROTOCOLS and CONNECTION_STATES keys are read; a missing key leaves that list
        // null rather than empty.
        Properties detectorProperties = StringUtils.getProperties(inputProperties);

        // Get the information about the protocol entries.
        String protocols = detectorProperties.getProperty(PROTOCOLS);
        if (protocols != null)
        {
            // Values are split on commas without trimming, so "tcp, udp" gives "tcp" and " udp".
            // String.split also drops trailing empty entries, so "tcp," gives only "tcp".
            String protocolArray[] = protocols.split(DELIMITER);
            List<String> protocolList = Arrays.asList(protocolArray);
            // Arrays.asList returns a fixed-size list, so the entries are copied into an ArrayList
            // that addProtocolFilter can grow.
            m_protocols = new ArrayList<String>();
            m_protocols.addAll(protocolList);
        }

        // Get the information about the connection state entries.
        String connectionStates = detectorProperties.getProperty(CONNECTION_STATES);
        if (connectionStates != null)
        {
            String connectionStatesArray[] = connectionStates.split(DELIMITER);
            List<String> stateslist = Arrays.asList(connectionStatesArray);
            m_connectionStates = new ArrayList<String>();
            m_connectionStates.addAll(stateslist);
        }

    }

    /**
     * Add a connection state
     * 
     * @param connectionStateFilter
     */
    public void addConnectionStateFilter(String connectionStateFilter)
    {
        // The list is created on first use, so a filter built without CONNECTION_STATES can still
        // take states later.
        if (m_connectionStates == null)
        {
            m_connectionStates = new ArrayList<String>();
        }
        m_connectionStates.add(connectionStateFilter);
    }

    /**
     * Add a protocol
     * 
     * @param protocolFilter
     */
    public void addProtocolFilter(String protocolFilter)
    {
        if (m_protocols == null)
        {
            m_protocols = new ArrayList<String>();
        }
        m_protocols.add(protocolFilter);
    }

    /**
     * Get connection state information
     * 
     * @return connection states
     */
    public ArrayList<String> getConnectionStates()
    {
        // Returns the internal list itself, or null if no state was ever set, so callers must
        // check for null.
        return m_connectionStates;

    }

    /**
     * Get protocols information
     * 
     * @return Protocols
     */
    public ArrayList<String> getProtocols()
    {
        return m_protocols;
    }

    /**
     * The filter is never reported as empty.
     * 
     * @return false
     */
    public boolean isEmpty()
    {
        return false;
    }

    /**
     * Returns the formated string as accepted by the network parameters probe.
     * 
     * @return The formated string as accepted by the network parameters probe.
     */
    public static String getParametersAsString(String connectionStates[], String protocols[], String startIPRange, String endIPRange)
    {
        // For example, states {"ESTABLISHED","LISTEN"} and protocols {"TCP"} give
        // "CONNECTION_STATES ESTABLISHED,LISTEN\nPROTOCOLS tcp\n". A null array leaves out its
        // whole line.
        StringBuilder rc = new StringBuilder("");

        if (connectionStates != null)
        {
            rc.append(CONNECTION_STATES).append(" ");
            int i = 0;
            // Every element except the last is followed by a comma, so the last element is
            // appended after the loop with no comma after it.
            for (; i < connectionStates.length - 1; i++)
            {
                rc.append(connectionStates[i]);
                rc.append(DELIMITER);
            }
            rc.append(connectionStates[i]);
            rc.append("\n");
        }

        if (protocols != null)
        {
            rc.append(PROTOCOLS).append(" ");
            int i = 0;
            for (; i < protocols.length - 1; i++)
            {
                // Protocols are lowercased while connection states keep their case.
                rc.append(EnhancedString.lower(protocols[i]));
                rc.append(DELIMITER);
            }
            rc.append(protocols[i] != null ? EnhancedString.lower(protocols[i]) : protocols[i]);
            rc.append("\n");
        }

        return rc.toString();
    }

    public String toString()
    {
        String connectionStates[] = null;
        String protocols[] = null;

        if (m_connectionStates != null)
        {
            connectionStates = new String[m_connectionStates.size()];
            // The array is sized from the list, so toArray fills it in place and keeps the list's
            // order.
            connectionStates = m_connectionStates.toArray(connectionStates);
        }
        if (m_protocols != null)
        {
            protocols = new String[m_protocols.size()];
            protocols = m_protocols.toArray(protocols);
        }

        return getParametersAsString(connectionStates, protocols, null, null);

    }
}
