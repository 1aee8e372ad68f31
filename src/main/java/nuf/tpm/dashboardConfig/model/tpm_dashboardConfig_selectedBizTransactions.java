package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "selectedBizTransactions" list of the dashboard configuration model: a business transaction of the edited application.
 */
public class tpm_dashboardConfig_selectedBizTransactions implements Serializable {

	private static final long serialVersionUID = 3666672329752954622L;

	private String id;
	private String name;
	private String transactionsListTooltip;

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

	public String getTransactionsListTooltip() {
		return transactionsListTooltip;
	}

	public void setTransactionsListTooltip(String transactionsListTooltip) {
		this.transactionsListTooltip = transactionsListTooltip;
	}
}
