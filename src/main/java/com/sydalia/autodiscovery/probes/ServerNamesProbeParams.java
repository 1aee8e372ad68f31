/*
 * Holds the IP addresses given to a server-names probe as its parameters. The string form lists
 * them one per line, and the params count as empty when the list has no entries.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.List;

/**
 * This class holds server names probe params.
 */
public class ServerNamesProbeParams implements ProbeParams {
    private List<String> m_ipsWithoutServerNames;

    public ServerNamesProbeParams(List<String> ipsWithoutServerNames) {
        m_ipsWithoutServerNames = ipsWithoutServerNames;
    }

    public boolean isEmpty() {
        return m_ipsWithoutServerNames.size() == 0;
    }

    public String toString() {
        return StringUtils.getConcatenatedString(m_ipsWithoutServerNames, "\n");
    }
}
