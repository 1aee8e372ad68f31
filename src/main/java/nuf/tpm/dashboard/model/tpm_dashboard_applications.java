package nuf.tpm.dashboard.model;

import java.io.Serializable;

/**
 * Row of the "applications" list of the dashboard model: one node of the left tree table (application group, application or business transaction) with its health and measures.
 */
public class tpm_dashboard_applications implements Serializable {

	private static final long serialVersionUID = 1356284679398348515L;

	private String applicationId;
	private Double custom1;
	private String description;
	private Double executions;
	private String groupType;
	private Double health;
	private String healthIndication;
	private String name;
	private String parentId;
	private Double percentageWebError;
	private Double slaBreach;
	private String uniqueId;
	private Double volume;
	private Double volumePerHour;
	private Double webError;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public Double getCustom1() {
		return custom1;
	}

	public void setCustom1(Double custom1) {
		this.custom1 = custom1;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getExecutions() {
		return executions;
	}

	public void setExecutions(Double executions) {
		this.executions = executions;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Double getPercentageWebError() {
		return percentageWebError;
	}

	public void setPercentageWebError(Double percentageWebError) {
		this.percentageWebError = percentageWebError;
	}

	public Double getSlaBreach() {
		return slaBreach;
	}

	public void setSlaBreach(Double slaBreach) {
		this.slaBreach = slaBreach;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public Double getVolume() {
		return volume;
	}

	public void setVolume(Double volume) {
		this.volume = volume;
	}

	public Double getVolumePerHour() {
		return volumePerHour;
	}

	public void setVolumePerHour(Double volumePerHour) {
		this.volumePerHour = volumePerHour;
	}

	public Double getWebError() {
		return webError;
	}

	public void setWebError(Double webError) {
		this.webError = webError;
	}
}
