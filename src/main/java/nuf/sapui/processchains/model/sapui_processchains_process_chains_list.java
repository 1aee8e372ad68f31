package nuf.sapui.processchains.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Row of the "process_chains_list" list of the process chains model: a process chain or process in the tree.
 */
public class sapui_processchains_process_chains_list implements Serializable {

	private static final long serialVersionUID = 3108569945641657176L;

	private String alertType;
	private String displayName;
	private String groupName;
	private Date lastExecutionEndTime;
	private String parent;
	private String processChain;
	private String processChainName;
	private String technicalName;

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Date getLastExecutionEndTime() {
		return lastExecutionEndTime;
	}

	public void setLastExecutionEndTime(Date lastExecutionEndTime) {
		this.lastExecutionEndTime = lastExecutionEndTime;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getProcessChain() {
		return processChain;
	}

	public void setProcessChain(String processChain) {
		this.processChain = processChain;
	}

	public String getProcessChainName() {
		return processChainName;
	}

	public void setProcessChainName(String processChainName) {
		this.processChainName = processChainName;
	}

	public String getTechnicalName() {
		return technicalName;
	}

	public void setTechnicalName(String technicalName) {
		this.technicalName = technicalName;
	}
}
