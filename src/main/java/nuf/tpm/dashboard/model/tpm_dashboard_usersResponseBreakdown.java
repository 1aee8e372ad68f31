package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "usersResponseBreakdown" list of the dashboard model: the response time one technology adds for a user.
 */
public class tpm_dashboard_usersResponseBreakdown implements Serializable {

	private static final long serialVersionUID = 3352951261476984276L;

	private String applicationId;
	private String colorCode;
	private Double responseTime;
	private String smartLinkUserId;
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

	public Double getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Double responseTime) {
		this.responseTime = responseTime;
	}

	public String getSmartLinkUserId() {
		return smartLinkUserId;
	}

	public void setSmartLinkUserId(String smartLinkUserId) {
		this.smartLinkUserId = smartLinkUserId;
	}

	public String getTechnologyCode() {
		return technologyCode;
	}

	public void setTechnologyCode(String technologyCode) {
		this.technologyCode = technologyCode;
	}
}
