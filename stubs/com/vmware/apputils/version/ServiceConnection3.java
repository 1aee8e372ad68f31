/*
 * Stand-in for com.vmware.apputils.version.ServiceConnection3 of the VMware VI SDK sample utilities (apputils, not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * working through the vSphere web service client of vijava (com.vmware.vim25.VimPortType).
 */
package com.vmware.apputils.version;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

/**
 * The web service port and service content of a connected ExtendedAppUtil.
 */
public class ServiceConnection3 {

    private final ExtendedAppUtil m_util;

    ServiceConnection3(ExtendedAppUtil util) {
        m_util = util;
    }

    public VimPortType getService() {
        return m_util.m_service;
    }

    public ServiceContent getServiceContent() {
        return m_util.m_serviceContent;
    }

    /** The property collector of the service. */
    public ManagedObjectReference getPropCol() {
        return m_util.m_serviceContent.getPropertyCollector();
    }

    /** The root folder of the inventory. */
    public ManagedObjectReference getRootFolder() {
        return m_util.m_serviceContent.getRootFolder();
    }
}
