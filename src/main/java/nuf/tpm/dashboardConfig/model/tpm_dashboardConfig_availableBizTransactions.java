package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "availableBizTransactions" list of the dashboard configuration model: a business transaction that can be added to the edited application.
 */
public class tpm_dashboardConfig_availableBizTransactions implements Serializable {

	private static final long serialVersionUID = 3570809505622678834L;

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
