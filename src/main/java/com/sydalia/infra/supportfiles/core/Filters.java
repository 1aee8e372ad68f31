/*
 * Returns a new Data holding what ConfigFilters reports as required for the server and both modes.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.PssInternalException;

public class Filters {

    private Server m_server;
    private Mode m_configurationMode;
    private Mode m_realMode;

    public Filters(Server server, Mode configurationMode, Mode realMode) {
        m_server = server;
        m_configurationMode = configurationMode;
        m_realMode = realMode;
    }

    public Data getRequiredData()
        throws PssInternalException {

        // A fresh Data is built on each call, so results are not shared between calls.
        Data allData = new Data();
        allData.append((new ConfigFilters(m_server,
                                      m_configurationMode, m_realMode))
                         .getRequiredData());
        return allData;
    }

}
