package com.sydalia.j2ee.focalpoint.InstanceUtils;

/**
 * Details of a single J2EE instance (JVM): its id and name, the host (server) it runs on, the
 * cluster it belongs to and its last reported JVM status.
 * Fields that are not known are null.
 */
public class InstanceDetails
{
    private String m_instanceId;
    private String m_instanceName;
    private String m_hostName;
    private String m_clusterId;
    private String m_clusterName;
    private String m_status;

    public InstanceDetails(String instanceId, String instanceName, String hostName,
                           String clusterId, String clusterName, String status)
    {
        m_instanceId = instanceId;
        m_instanceName = instanceName;
        m_hostName = hostName;
        m_clusterId = clusterId;
        m_clusterName = clusterName;
        m_status = status;
    }

    public String getInstanceId()
    {
        return m_instanceId;
    }

    public String getInstanceName()
    {
        return m_instanceName;
    }

    public String getHostName()
    {
        return m_hostName;
    }

    public void setClusterId(String clusterId)
    {
        m_clusterId = clusterId;
    }

    public String getClusterName()
    {
        return m_clusterName;
    }

    public String getStatus()
    {
        return m_status;
    }

    public void setStatus(String status)
    {
        m_status = status;
    }

    @Override
    public String toString()
    {
        return "InstanceDetails [instanceId=" + m_instanceId + ", instanceName=" + m_instanceName
                + ", hostName=" + m_hostName + ", clusterId=" + m_clusterId
                + ", clusterName=" + m_clusterName + ", status=" + m_status + "]";
    }
}
