package com.sydalia.tpm.expert.dotnet.informer;

/**
 * One row of the server/instance details query: the server an instance runs on (which is also
 * its collector's name), the instance itself and its environment.
 */
public class InstanceInfo {

	private String serverId;
	private String serverName;
	private String instanceId;
	private String instanceName;
	private String envId;

	public InstanceInfo(String serverId, String serverName, String instanceId, String instanceName, String envId) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.instanceId = instanceId;
		this.instanceName = instanceName;
		this.envId = envId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getEnvId() {
		return envId;
	}

	@Override
	public String toString() {
		return "InstanceInfo [serverId=" + serverId + ", serverName=" + serverName + ", instanceId=" + instanceId
				+ ", instanceName=" + instanceName + ", envId=" + envId + "]";
	}
}
