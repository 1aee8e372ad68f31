package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Metadata of the "saveBizTransaction" answer of the dashboard configuration model: the tree id of the saved business transaction.
 */
public class tpm_dashboardConfig_rowsetMetadata_saveBizTransaction implements Serializable {

	private static final long serialVersionUID = 3908176282348765658L;

	private String savedBizTransactionId;

	public String getSavedBizTransactionId() {
		return savedBizTransactionId;
	}

	public void setSavedBizTransactionId(String savedBizTransactionId) {
		this.savedBizTransactionId = savedBizTransactionId;
	}
}
