package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "trends" list of the dashboard model: the measures of an application at one point in time.
 */
public class tpm_dashboard_trends implements Serializable {

	private static final long serialVersionUID = 3253454990104270295L;

	private String applicationGroupId;
	private String applicationId;
	private Double custom1OverTime;
	private Double slaBreachOverTime;
	private Double time;
	private Double volumeOverTime;

	public String getApplicationGroupId() {
		return applicationGroupId;
	}

	public void setApplicationGroupId(String applicationGroupId) {
		this.applicationGroupId = applicationGroupId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public Double getCustom1OverTime() {
		return custom1OverTime;
	}

	public void setCustom1OverTime(Double custom1OverTime) {
		this.custom1OverTime = custom1OverTime;
	}

	public Double getSlaBreachOverTime() {
		return slaBreachOverTime;
	}

	public void setSlaBreachOverTime(Double slaBreachOverTime) {
		this.slaBreachOverTime = slaBreachOverTime;
	}

	public Double getTime() {
		return time;
	}

	public void setTime(Double time) {
		this.time = time;
	}

	public Double getVolumeOverTime() {
		return volumeOverTime;
	}

	public void setVolumeOverTime(Double volumeOverTime) {
		this.volumeOverTime = volumeOverTime;
	}
}
