/*
 * Reads the monitor set, monitor name, mtmcname and mtuid from a Parameters object once, at
 * construction, and keeps them in final fields behind getters; the four values line up with the
 * arguments of CCMSGetter.getAlerts.
 */
package com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts;

import com.sydalia.sap.bi.communication.Parameters;

public final class CCMSParams {
    private final String m_monitorSet;
    private final String m_monitorName;
    private final String m_mtmcname;
    private final String m_mtuid;

    /**
     * Constructor.
     *
     * @param params parameters holding the monitor set, name, mtmcname and mtuid
     */
    public CCMSParams(Parameters params) {
        // Keys are case-sensitive literals; getters return whatever each key held at construction,
        // with no defaults or checks applied.
        m_monitorSet = params.getParamByKey("monitorSet");
        m_monitorName = params.getParamByKey("monitorName");
        m_mtmcname = params.getParamByKey("mtmcname");
        m_mtuid = params.getParamByKey("mtuid");
    }

    public String getMonitorSet() {
        return m_monitorSet;
    }

    public String getMonitorName() {
        return m_monitorName;
    }

    public String getMtmcname() {
        return m_mtmcname;
    }

    public String getMtuid() {
        return m_mtuid;
    }
}
