package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "biztransactionsResponseBreakdown" list of the dashboard model: the response time one technology adds to a business transaction.
 */
public class tpm_dashboard_biztransactionsResponseBreakdown implements Serializable {

	private static final long serialVersionUID = 1569169089935664147L;

	private String applicationId;
	private Double bizTransactionId;
	private String colorCode;
	private Double responseTime;
	private String technologyCode;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public Double getBizTransactionId() {
		return bizTransactionId;
	}

	public void setBizTransactionId(Double bizTransactionId) {
		this.bizTransactionId = bizTransactionId;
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

	public String getTechnologyCode() {
		return technologyCode;
	}

	public void setTechnologyCode(String technologyCode) {
		this.technologyCode = technologyCode;
	}
}
