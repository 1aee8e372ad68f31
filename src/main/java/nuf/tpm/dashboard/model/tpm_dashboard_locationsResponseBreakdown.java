package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "locationsResponseBreakdown" list of the dashboard model: the response time one technology adds for a location.
 */
public class tpm_dashboard_locationsResponseBreakdown implements Serializable {

	private static final long serialVersionUID = 1740502520712968722L;

	private String applicationId;
	private String colorCode;
	private String locationId;
	private Double responseTime;
	private String technologyCode;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public Double getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Double responseTime) {
		this.responseTime = responseTime;
	}

	public String getTechnologyCode() {
		return technologyCode;
	}

	public void setTechnologyCode(String technologyCode) {
		this.technologyCode = technologyCode;
	}
}
