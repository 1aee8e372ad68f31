package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "biztransactions" list of the dashboard model: one business transaction of an application with its health and measures.
 */
public class tpm_dashboard_biztransactions implements Serializable {

	private static final long serialVersionUID = 890571115997375064L;

	private Double appTierId;
	private String applicationGroupId;
	private String applicationId;
	private String applicationName;
	private String applicationSmartLink;
	private Double avgTime;
	private Double bizTransactionId;
	private String bizTransactionName;
	private String description;
	private String groupType;
	private Double health;
	private String healthIndication;
	private Double percentageWebError;
	private String responseTimeBreakdown;
	private Double slaBreach;
	private String treeUniqueId;
	private Double volume;

	public Double getAppTierId() {
		return appTierId;
	}

	public void setAppTierId(Double appTierId) {
		this.appTierId = appTierId;
	}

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

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationSmartLink() {
		return applicationSmartLink;
	}

	public void setApplicationSmartLink(String applicationSmartLink) {
		this.applicationSmartLink = applicationSmartLink;
	}

	public Double getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(Double avgTime) {
		this.avgTime = avgTime;
	}

	public Double getBizTransactionId() {
		return bizTransactionId;
	}

	public void setBizTransactionId(Double bizTransactionId) {
		this.bizTransactionId = bizTransactionId;
	}

	public String getBizTransactionName() {
		return bizTransactionName;
	}

	public void setBizTransactionName(String bizTransactionName) {
		this.bizTransactionName = bizTransactionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public Double getHealth() {
		return health;
	}

	public void setHealth(Double health) {
		this.health = health;
	}

	public String getHealthIndication() {
		return healthIndication;
	}

	public void setHealthIndication(String healthIndication) {
		this.healthIndication = healthIndication;
	}

	public Double getPercentageWebError() {
		return percentageWebError;
	}

	public void setPercentageWebError(Double percentageWebError) {
		this.percentageWebError = percentageWebError;
	}

	public String getResponseTimeBreakdown() {
		return responseTimeBreakdown;
	}

	public void setResponseTimeBreakdown(String responseTimeBreakdown) {
		this.responseTimeBreakdown = responseTimeBreakdown;
	}

	public Double getSlaBreach() {
		return slaBreach;
	}

	public void setSlaBreach(Double slaBreach) {
		this.slaBreach = slaBreach;
	}

	public String getTreeUniqueId() {
		return treeUniqueId;
	}

	public void setTreeUniqueId(String treeUniqueId) {
		this.treeUniqueId = treeUniqueId;
	}

	public Double getVolume() {
		return volume;
	}

	public void setVolume(Double volume) {
		this.volume = volume;
	}
}
