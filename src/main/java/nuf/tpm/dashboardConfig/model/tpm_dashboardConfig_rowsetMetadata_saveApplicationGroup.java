package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Metadata of the "saveApplicationGroup" answer of the dashboard configuration model: the tree id of the saved application group.
 */
public class tpm_dashboardConfig_rowsetMetadata_saveApplicationGroup implements Serializable {

	private static final long serialVersionUID = 3064958543091156813L;

	private String savedApplicationGroupId;

	public String getSavedApplicationGroupId() {
		return savedApplicationGroupId;
	}

	public void setSavedApplicationGroupId(String savedApplicationGroupId) {
		this.savedApplicationGroupId = savedApplicationGroupId;
	}
}
