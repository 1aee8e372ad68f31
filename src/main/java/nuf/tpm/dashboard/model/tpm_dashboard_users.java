package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "users" list of the dashboard model: one user of an application with the health and measures of the user's activity.
 */
public class tpm_dashboard_users implements Serializable {

	private static final long serialVersionUID = 1462882078908208957L;

	private Double appTierId;
	private String applicationGroupId;
	private String applicationId;
	private String applicationName;
	private String applicationSmartLink;
	private Double avgTime;
	private String description;
	private String groupType;
	private Double health;
	private String healthIndication;
	private Double percentageWebError;
	private String responseTimeBreakdown;
	private Double slaBreach;
	private String smartLinkUserId;
	private String treeUniqueId;
	private Double userId;
	private String userName;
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

	public String getSmartLinkUserId() {
		return smartLinkUserId;
	}

	public void setSmartLinkUserId(String smartLinkUserId) {
		this.smartLinkUserId = smartLinkUserId;
	}

	public String getTreeUniqueId() {
		return treeUniqueId;
	}

	public void setTreeUniqueId(String treeUniqueId) {
		this.treeUniqueId = treeUniqueId;
	}

	public Double getUserId() {
		return userId;
	}

	public void setUserId(Double userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Double getVolume() {
		return volume;
	}

	public void setVolume(Double volume) {
		this.volume = volume;
	}
}
