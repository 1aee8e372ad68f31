/*
 * Models one activity node of a call tree read from a response XML row and writes it back as a
 * row. The row constructor reads the apptier, activity, path and level children and builds the
 * node id from the apptier id, the activity and the level. isSameBranch matches nodes by PATH_ID,
 * and merge adds up activity times. toRow appends an icon and SQL-aware additional-field elements.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.shared.SqlUtil;
import com.sydalia.insight.shared.tree.TreeNode;

import org.jdom.Element;

public class SmartlinkTreeNode extends BasicSmartlinkTreeNode {
	String pathId;

	/**
	 * Child names passed to initPassThroughElementNames; the row constructor then collects these
	 * children through getPassThroughElements.
	 */
	String[] passThroughElementNames = { "TECH_CODE", "ACTIVITY_APPTIER_ID", "ACTIVITY_APPTIER", "ACTIVITY",
			"ACTIVITY_DIM_ID", 
			"ACTIVITY_INSTANCE_MAX_ID", "ACTIVITY_INSTANCE_COUNT", 
			"TECH_APP_TYPE_CODE_4ACT_TYPE", "TECH_APP_TYPE_CODE_4ADD_INFO",  
			"ACTIVITY_INSTANCE_ID","ACTIVITY_INSTANCE_NAME",
			"ACTIVITY_SERVER_NAME", "ACTIVITY_SERVER", "ACTIVITY_INSTANCE", "ACTIVITY_DIM_ID_COLPS", };

	public SmartlinkTreeNode() {
		super();
		initPassThroughElementNames(passThroughElementNames);
	}

	public SmartlinkTreeNode(Element rowElm) {
		super(rowElm);
		this.apptierId = rowElm.getChildText("ACTIVITY_APPTIER_ID");
		this.apptier = rowElm.getChildText("ACTIVITY_APPTIER");
		this.activity = rowElm.getChildText("ACTIVITY");
		// tech and activityTime are not assigned here, so sub_tech and subtreeTime copy whatever
		// values they hold after super(rowElm).
		this.sub_tech = tech;
		this.pathId = rowElm.getChildText("PATH_ID");
		// TREE_LEVEL must be present and an integer, or parseInt throws NumberFormatException.
		this.level = Integer.parseInt(rowElm.getChildText("TREE_LEVEL"));
		this.subtreeTime = activityTime;
		setId(apptierId, activity, String.valueOf(level));
		initPassThroughElementNames(passThroughElementNames);
		this.passThroughElements = getPassThroughElements(rowElm);
	}

	@Override
	public Element toRow() {
		Element rowElm = super.toRow();
		Element iconElm = new Element("ICON");
		iconElm.setText("TECH_" + tech);
		rowElm.addContent(iconElm);
		
		setAdditionalField(rowElm);
		return rowElm;
	}

	/**
	 * Only two SmartlinkTreeNode instances whose PATH_ID values are both non-null and equal count
	 * as one branch; any null gives false.
	 */
	public boolean isSameBranch(TreeNode node) {
		if (node == null || !(node instanceof SmartlinkTreeNode))
			return false;
		else if (pathId != null && ((SmartlinkTreeNode) node).pathId != null) {
			return pathId.equals(((SmartlinkTreeNode) node).pathId);
		}
		return false;
	}

	@Override
	public void merge(TreeNode node) {
		super.merge(node);
		// If node is not a SmartlinkTreeNode the cast throws and the exception is swallowed, so
		// only super.merge takes effect; otherwise the rounded sum also replaces subtreeTime and
		// totalAppearancesTime.
		try {
			this.activityTime += ((SmartlinkTreeNode) node).activityTime;
			activityTime = NumberUtils.round(activityTime, 2);
			subtreeTime = activityTime;
			totalAppearancesTime = activityTime;
		} catch (ClassCastException e) {
		}
	}
	
	private void setAdditionalField(Element rowElm) {
		String additionalFieldTooltip = additionalField;
		// Only tech codes OR and SQ replace additionalField with SQL text; any other code keeps it
		// as both the field and the tooltip.
		if (tech.equals("OR")) {
			String sqlText = activity;
			try {
				sqlText = SqlUtil.getSqlText(tech, activity, "string");
			} catch (InsightException e) {
				sqlText = activity;
			}
			// The SQL is cut to its first 500 characters before formatting, so a 700-character
			// statement keeps characters 0 to 499.
			if(sqlText.length() > 500){
				sqlText = sqlText.substring(0, 500);
			}
			additionalField = SqlUtil.formatSqlTooltip(sqlText);
			additionalFieldTooltip = SqlUtil.formatSqlTooltip(sqlText);
		}
		else if (tech.equals("SQ")) {
			String sqlText = activity;
			try {
				// An activityDimId of 0 looks up collapsed text by activity, and any other value
				// looks it up by dim id; on InsightException the activity text is used instead.
				if (activityDimId.equals("0"))
					sqlText = SqlUtil.getSqlTextCollapsed(tech, activity, "string");
				else
					sqlText = SqlUtil.getSqlText(tech, activityDimId, "LONG");
			} catch (InsightException e) {
				sqlText = activity;
			}
			if(sqlText.length() > 500){
				sqlText = sqlText.substring(0, 500);
			}
			additionalField = SqlUtil.formatSqlTooltip(sqlText);
			additionalFieldTooltip = SqlUtil.formatSqlTooltip(sqlText);
		}
		

		Element additionalFieldElm = new Element("ADDITIONAL_FIELD");
		additionalFieldElm.setText(additionalField);
		rowElm.addContent(additionalFieldElm);
		
		Element tooltipElm = new Element("ADDITIONAL_FIELD_TOOLTIP");
		tooltipElm.setText(additionalFieldTooltip);
		rowElm.addContent(tooltipElm);	
	}
}
