package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "availableTransactions" list of the dashboard configuration model: a transaction that can be added to the edited business transaction.
 */
public class tpm_dashboardConfig_availableTransactions implements Serializable {

	private static final long serialVersionUID = 1866688886352638474L;

	private String custom1;
	private Boolean forSLA;
	private Boolean forVolume;
	private String id;
	private String tranName;

	public String getCustom1() {
		return custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public Boolean getForSLA() {
		return forSLA;
	}

	public void setForSLA(Boolean forSLA) {
		this.forSLA = forSLA;
	}

	public Boolean getForVolume() {
		return forVolume;
	}

	public void setForVolume(Boolean forVolume) {
		this.forVolume = forVolume;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTranName() {
		return tranName;
	}

	public void setTranName(String tranName) {
		this.tranName = tranName;
	}
}
