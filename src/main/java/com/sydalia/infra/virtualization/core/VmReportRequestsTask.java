/*
 * Pool task that applies one server entry of a VM report for a vCenter instance. In add mode it
 * creates the server under the vCenter's proxy, drops install recommendations sourced from that
 * server, then adds the VM instance. Otherwise it removes the VM instances on the named server and
 * passes on the shared InformDelayedServers.
 */
package com.sydalia.infra.virtualization.core;

import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.entities.EntityRemoteServer;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.taskpools.RunnableListItem;

public class VmReportRequestsTask extends RunnableListItem {

    private DbInstance m_vcInstance;
    private String m_serverName;
    private boolean m_isVirtualServer;
    private InformDelayedServers m_vmInformServers;
    private boolean m_isAddMode;

    public VmReportRequestsTask(DbInstance vcInstance, String serverName, boolean isVirtualServer, InformDelayedServers vmInformServers, boolean isAddMode) {
        m_vcInstance = vcInstance;
        m_serverName = serverName;
        m_isVirtualServer = isVirtualServer;
        m_vmInformServers = vmInformServers;
        m_isAddMode = isAddMode;
    }

    @Override
    public void doWork() throws PssInternalException {
        if (m_isAddMode) {
            // The server is created first because deleteRecommendation compares recommendations
            // against the new server's id.
            DbServer server = new EntityRemoteServer(m_vcInstance.getProxy(), m_serverName, null).addNew(true);
            deleteRecommendation(server);
            new AddVmInstance(m_vcInstance, server, m_isVirtualServer).invoke();
        } else {
            new RemoveVmInstance(m_vcInstance, m_serverName, m_vmInformServers).invoke();
        }
    }

    private void deleteRecommendation(DbServer server) throws PssInternalException {
        // Only vCenter-technology recommendations under the server's proxy are checked.
        DbInstallRecommends recommends = DbInstallRecommends.loadByProxyAndTechnology(server.getProxy(), RegisteredProductInsight.TECHNOLOGY_VC);
        for (DbInstallRecommend recommend : recommends) {
            Parameters parameters = recommend.getParameters();
            int sourceServerId = parameters.getParameterValueAsInteger("source-server-id", true);
            // Example: a recommendation whose source-server-id is 42 is deleted when the new
            // server's id is 42, and any other value is kept.
            if (sourceServerId == server.getId()) {
                recommend.delete();
            }
        }
    }
}
