package com.sydalia.infra.informer.core;

/**
 * Identifies one side of an informer task: the source agent that asked to inform, or a destination
 * agent (installation) to be informed. Fields that do not apply to a side are null.
 */
public class AgentProperties {

	private String m_installationId;
	private String m_productCode;
	private String m_installationCode;
	private String m_serverId;
	private String m_serverName;
	private String m_instanceId;
	private String m_instanceName;
	private String m_technologyCode;
	private String m_environmentId;
	private String m_environmentName;
	private String m_destTechnologyCode;
	private String m_proxyId;

	public AgentProperties(String installationId,
			String productCode,
			String installationCode,
			String serverId,
			String serverName,
			String instanceId,
			String instanceName,
			String technologyCode,
			String environmentId,
			String environmentName,
			String destTechnologyCode,
			String proxyId) {
		m_installationId = installationId;
		m_productCode = productCode;
		m_installationCode = installationCode;
		m_serverId = serverId;
		m_serverName = serverName;
		m_instanceId = instanceId;
		m_instanceName = instanceName;
		m_technologyCode = technologyCode;
		m_environmentId = environmentId;
		m_environmentName = environmentName;
		m_destTechnologyCode = destTechnologyCode;
		m_proxyId = proxyId;
	}

	public String getInstallationId() {
		return m_installationId;
	}

	public String getProductCode() {
		return m_productCode;
	}

	public String getInstallationCode() {
		return m_installationCode;
	}

	public String getServerName() {
		return m_serverName;
	}

	public String getInstanceName() {
		return m_instanceName;
	}

	public String getTechnologyCode() {
		return m_technologyCode;
	}

	public String getEnvironmentName() {
		return m_environmentName;
	}

	public String getDestTechnologyCode() {
		return m_destTechnologyCode;
	}

	/**
	 * Throws NumberFormatException when the proxy id is missing or not a number.
	 */
	public int getProxyId() {
		return Integer.parseInt(m_proxyId);
	}

	public String toString() {
		return "installation " + m_installationId + " product " + m_productCode + " installation code " + m_installationCode +
			" server " + m_serverId + ":" + m_serverName + " instance " + m_instanceId + ":" + m_instanceName +
			" technology " + m_technologyCode + " environment " + m_environmentId + ":" + m_environmentName +
			" destination technology " + m_destTechnologyCode + " proxy " + m_proxyId;
	}
}
