package nuf.sapui.processchains.model;

import java.io.Serializable;

/**
 * Row of the "sap_groups" list of the process chains model: a process chain group.
 */
public class sapui_processchains_sap_groups implements Serializable {

	private static final long serialVersionUID = 4230494279346454810L;

	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
