/*
 * Request handler registered under the in-virtualization-simple service id. It binds four request
 * keywords to the classes that serve them: locating a server, reporting VMs, adding VMs from a
 * report, and deleting a VM server.
 */
package com.sydalia.infra.virtualization;

import com.sydalia.infra.virtualization.requests.RequestDeleteVmServer;
import com.sydalia.infra.virtualization.requests.RequestLocateServer;
import com.sydalia.infra.virtualization.requests.RequestVmReport;
import com.sydalia.infra.virtualization.requests.RequestVmReportAdd;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Handler;

public class VirtualizationHandlerSimple extends Handler {
    public static final String SERVICE_ID = "in-virtualization-simple";

    public VirtualizationHandlerSimple() throws PssInternalException {}

    @Override
    protected void fillRequestsTable() throws PssInternalException {
        addRequestType("locate-server", RequestLocateServer.class);
        addRequestType("vm-report", RequestVmReport.class);
        addRequestType("vm-report-add", RequestVmReportAdd.class);
        addRequestType("delete-server", RequestDeleteVmServer.class);
    }
}
