package nuf.tpm.dashboardConfig.model;

import java.io.Serializable;

/**
 * Row of the "treeItems" list of the dashboard configuration model: one item (application group, application or business transaction) of the configuration tree.
 */
public class tpm_dashboardConfig_treeItems implements Serializable {

	private static final long serialVersionUID = 240530643012757060L;

	private String description;
	private String grandfatherId;
	private String groupingBy;
	private String id;
	private Boolean isCritical;
	private String name;
	private String parentId;
	private String preciseEnvironmentName;
	private String treeItemId;
	private String treeItemParentId;
	private String type;
	private String webFrontApptier;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGrandfatherId() {
		return grandfatherId;
	}

	public void setGrandfatherId(String grandfatherId) {
		this.grandfatherId = grandfatherId;
	}

	public String getGroupingBy() {
		return groupingBy;
	}

	public void setGroupingBy(String groupingBy) {
		this.groupingBy = groupingBy;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getIsCritical() {
		return isCritical;
	}

	public void setIsCritical(Boolean isCritical) {
		this.isCritical = isCritical;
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

	public String getPreciseEnvironmentName() {
		return preciseEnvironmentName;
	}

	public void setPreciseEnvironmentName(String preciseEnvironmentName) {
		this.preciseEnvironmentName = preciseEnvironmentName;
	}

	public String getTreeItemId() {
		return treeItemId;
	}

	public void setTreeItemId(String treeItemId) {
		this.treeItemId = treeItemId;
	}

	public String getTreeItemParentId() {
		return treeItemParentId;
	}

	public void setTreeItemParentId(String treeItemParentId) {
		this.treeItemParentId = treeItemParentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWebFrontApptier() {
		return webFrontApptier;
	}

	public void setWebFrontApptier(String webFrontApptier) {
		this.webFrontApptier = webFrontApptier;
	}
}
