package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "selectedApplications" list of the dashboard configuration model: an application of the edited group.
 */
public class tpm_dashboardConfig_selectedApplications implements Serializable {

	private static final long serialVersionUID = 2185020581621440528L;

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
