package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "defaultHealth" list of the dashboard configuration model: the default health thresholds and how a group's health is computed.
 */
public class tpm_dashboardConfig_defaultHealth implements Serializable {

	private static final long serialVersionUID = 1345626281186602627L;

	private Boolean applicationGroupHealthByWorstInGroup;
	private double applicationHealthAtRisk;
	private double applicationHealthGood;
	private double healthIndicatorsSla;
	private double healthIndicatorsWebErrors;

	public Boolean getApplicationGroupHealthByWorstInGroup() {
		return applicationGroupHealthByWorstInGroup;
	}

	public void setApplicationGroupHealthByWorstInGroup(Boolean applicationGroupHealthByWorstInGroup) {
		this.applicationGroupHealthByWorstInGroup = applicationGroupHealthByWorstInGroup;
	}

	public double getApplicationHealthAtRisk() {
		return applicationHealthAtRisk;
	}

	public void setApplicationHealthAtRisk(double applicationHealthAtRisk) {
		this.applicationHealthAtRisk = applicationHealthAtRisk;
	}

	public double getApplicationHealthGood() {
		return applicationHealthGood;
	}

	public void setApplicationHealthGood(double applicationHealthGood) {
		this.applicationHealthGood = applicationHealthGood;
	}

	public double getHealthIndicatorsSla() {
		return healthIndicatorsSla;
	}

	public void setHealthIndicatorsSla(double healthIndicatorsSla) {
		this.healthIndicatorsSla = healthIndicatorsSla;
	}

	public double getHealthIndicatorsWebErrors() {
		return healthIndicatorsWebErrors;
	}

	public void setHealthIndicatorsWebErrors(double healthIndicatorsWebErrors) {
		this.healthIndicatorsWebErrors = healthIndicatorsWebErrors;
	}
}
