package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "availableApplications" list of the dashboard configuration model: an application that can be added to the edited group.
 */
public class tpm_dashboardConfig_availableApplications implements Serializable {

	private static final long serialVersionUID = 948356075233090006L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
