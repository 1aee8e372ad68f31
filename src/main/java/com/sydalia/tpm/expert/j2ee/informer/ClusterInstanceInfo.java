package com.sydalia.tpm.expert.j2ee.informer;

/**
 * One row of the server/cluster/instance details query: the server an instance runs on (which is
 * also its collector's name), the cluster it belongs to and its environment.
 */
public class ClusterInstanceInfo {

	private String serverId;
	private String serverName;
	private String clusterId;
	private String clusterName;
	private String instanceId;
	private String instanceName;
	private String envId;

	public ClusterInstanceInfo(String serverId, String serverName, String clusterId, String clusterName,
			String instanceId, String instanceName, String envId) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.clusterId = clusterId;
		this.clusterName = clusterName;
		this.instanceId = instanceId;
		this.instanceName = instanceName;
		this.envId = envId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getClusterId() {
		return clusterId;
	}

	public String getClusterName() {
		return clusterName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getEnvId() {
		return envId;
	}

	@Override
	public String toString() {
		return "ClusterInstanceInfo [serverId=" + serverId + ", serverName=" + serverName + ", clusterId=" + clusterId
				+ ", clusterName=" + clusterName + ", instanceId=" + instanceId + ", instanceName=" + instanceName
				+ ", envId=" + envId + "]";
	}
}
