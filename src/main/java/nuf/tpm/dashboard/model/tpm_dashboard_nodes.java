package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "nodes" list of the dashboard model: a node (proxy) the user can reach.
 */
public class tpm_dashboard_nodes implements Serializable {

	private static final long serialVersionUID = 1171084024951500570L;

	private String nodeId;
	private String nodeName;
	private String nodeUrl;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeUrl() {
		return nodeUrl;
	}

	public void setNodeUrl(String nodeUrl) {
		this.nodeUrl = nodeUrl;
	}
}
