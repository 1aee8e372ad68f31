package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.ServicesFilter;

/**
 * This class holds the services filter used as the parameters
 * of a services probe, with filtration on service name patterns
 * and a command filter
 */
public class ServicesProbeParams implements ProbeParams {
    /**
     * The no-argument constructor builds an empty filter; the other keeps the filter passed in,
     * which must not be null.
     */
    private ServicesFilter m_servicesFilter;

    public ServicesProbeParams() {
        m_servicesFilter = new ServicesFilter();
    }

    public ServicesProbeParams(ServicesFilter filter) {
        m_servicesFilter = filter;
    }

    public String toString() {
        return m_servicesFilter.toString();
    }

    public ServicesFilter getServicesFilter() {
        return m_servicesFilter;
    }

    /**
     * Patterns are added to the filter; there is no limit here on how many are added.
     */
    public void addServiceNamePattern(String serviceNamePattern) {
        m_servicesFilter.addServicePattern(serviceNamePattern);
    }

    /**
     * Sets the filter's command filter, so calling it again replaces the earlier regex instead of
     * adding another.
     */
    public void addServiceCommandFilter(String commandFilterRegex) {
        m_servicesFilter.setCommandFilter(commandFilterRegex);
    }

    public boolean isEmpty() {
        return m_servicesFilter.isEmpty();
    }
}
