/*
 * Turns one XML result row into a tree-table node and writes the node back out as a row element
 * with display fields added. The Element constructor reads the row's children into fields, parsing
 * the numeric ones, and copies the pass-through children unchanged. The no-argument constructor
 * only registers the pass-through names, for nodes that are assembled in code. toRow extends the
 * superclass row with icon, timing, parent and fisheye fields, while toRowForUnmonitoredApptier
 * builds a full row from scratch with mostly empty values; both end with setAdditionalField. The
 * WC percent and tooltip fields and parentTreeNodeLaunchCode are only read in this class, so
 * whatever sets them must run before toRow.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.shared.SqlUtil;

import org.jdom.CDATA;
import org.jdom.Element;

public class STCTreeNode extends BasicSmartlinkTreeNode {

	/**
	 * Execution count, parsed from an integer column but held as a double, so String.valueOf in
	 * toRow prints 12 as "12.0".
	 */
	double activityExecutions;

	/**
	 * Path-like key read from ACTIVITY_COLORING_FLAG; the formatter's buildTree finds the parent
	 * by cutting this key at its last '~' or '-'.
	 */
	String coloringFlag;

	double activityGrossTime;
	double activityCompleteTime;
	boolean isCurrentlyActive;
	int activeExecutions;
	/**
	 * Resource id read from TREE_NODE_POPPED_TOOLTIP; toRow overwrites it with the active variant
	 * when the node is running.
	 */
	int fishEyeResouceId;
	String parentTreeNodeLaunchCode;
	double networkNetTime;
	double networkTimePercent;
	double wcPercent;
	String networkTimePercentTooltip;
	String wcPercentTooltip;

	/**
	 * Child element names copied unchanged from the input row; both constructors register them
	 * through initPassThroughElementNames.
	 */
	String passThroughElementNames[] = { "TECH_CODE", "SUB_TECH_CODE",
			"TREE_NODE_ACTIVITY_APPTIER_ID", "TREE_NODE_ACTIVITY_APPTIER",
			"TREE_NODE_ACTIVITY", "ACTIVITY_DIM_ID",
			"TREE_NODE_ACT_INSTANCE_MAX_ID",
			"TREE_NODE_ACT_INSTANCE_COUNT", "TREE_NODE_APP_TYPE_4ACT_TYPE",
			"TREE_NODE_APP_TYPE_4OPR_TYPE", "TECH_APP_TYPE_CODE_4ADD_INFO",
			"ACTIVITY_DIM_ID_COLPS", "TREE_NODE_LAUNCH_CODE",
			"TREE_NODE_APPTIER_TECH", "CURR_ACTIVE_EXEC_TREE" };

	/**
	 * Leaves every field at its default; the formatter uses this constructor for the synthetic
	 * calling-URL node and then sets tech, sub_tech, apptier and activity directly.
	 */
	public STCTreeNode() {
		this.initPassThroughElementNames(passThroughElementNames);
	}

	/**
	 * The gross, completed, tooltip, executions and URL-count columns are required, because a
	 * missing child gives null and the parse calls throw; other columns may be absent.
	 */
	public STCTreeNode(Element rowElm) {
		super(rowElm);
		apptierId = rowElm.getChildText("TREE_NODE_ACTIVITY_APPTIER_ID");
		apptier = rowElm.getChildText("TREE_NODE_ACTIVITY_APPTIER");
		activity = rowElm.getChildText("TREE_NODE_ACTIVITY");
		sub_tech = rowElm.getChildText("SUB_TECH_CODE");
		coloringFlag = rowElm.getChildText("ACTIVITY_COLORING_FLAG");
		activityGrossTime = Double.parseDouble(rowElm
				.getChildText("ACTIVITY_GROSS_TIME"));
		// The subtree time starts out equal to this node's own gross time.
		this.subtreeTime = activityGrossTime;
		activityCompleteTime = Double.parseDouble(rowElm
				.getChildText("ACTIVITY_COMPLETED_TIME"));
		this.isCurrentlyActive = false;
		// Optional column: if it is missing or empty, networkNetTime stays 0.0.
		if ((rowElm.getChildText("NETWORK_NET_TIME") != null)
				&& (!rowElm.getChildText("NETWORK_NET_TIME").equals("")))
			this.networkNetTime = Double.parseDouble(rowElm
					.getChildText("NETWORK_NET_TIME"));

		// Optional column: "3" sets isCurrentlyActive and activeExecutions to 3, while "0" sets
		// the count to 0 and leaves the node inactive.
		if (rowElm.getChildText("CURR_ACTIVE_EXEC_TREE") != null) {
			if (Integer.parseInt(rowElm.getChildText("CURR_ACTIVE_EXEC_TREE")) > 0)
				this.isCurrentlyActive = true;
			this.activeExecutions = Integer.parseInt(rowElm
					.getChildText("CURR_ACTIVE_EXEC_TREE"));
		}

		this.fishEyeResouceId = Integer.parseInt(rowElm
				.getChildText("TREE_NODE_POPPED_TOOLTIP"));

		// The id combines apptier id, activity and level as text, using level as it stands after
		// the superclass constructor.
		setId(apptierId, activity, "" + level);
		this.activityExecutions = Integer.valueOf(
				rowElm.getChildText("ACTIVITY_EXECUTIONS")).intValue();
		this.url_count = Integer.valueOf(
				rowElm.getChildText("TREE_NODE_URL_COUNT")).intValue();
		this.calling_url = rowElm.getChildText("TREE_NODE_CALLING_URL");

		// The names must be registered before getPassThroughElements reads them from the row.
		this.initPassThroughElementNames(passThroughElementNames);
		this.passThroughElements = this.getPassThroughElements(rowElm);
	}

	@Override
	public Element toRow() {
		// The superclass row comes first; every element below is appended after it in this order.
		Element rowElm = super.toRow();
		Element iconElm = new Element("ICON");
		// DB maps to the TECH_SQ icon; any other code becomes "TECH_" plus the code, e.g. "WC"
		// gives "TECH_WC". sub_tech must be non-null here.
		if (sub_tech.equals("DB"))
			iconElm.setText("TECH_SQ");
		else
			iconElm.setText(("TECH_" + sub_tech));
		rowElm.addContent(iconElm);

		Element activityExecutionsTitleElm = new Element(
				"ACTIVITY_EXECUTIONS_TITLE");
		activityExecutionsTitleElm.setText(String.valueOf(activityExecutions));
		rowElm.addContent(activityExecutionsTitleElm);

		Element activityColoringFlagElm = new Element(
				"ACTIVITY_COLORING_FLAG");
		activityColoringFlagElm.setText(String.valueOf(coloringFlag));
		rowElm.addContent(activityColoringFlagElm);

		Element treeTotalNetTimeElm = new Element("TREE_TOTAL_NET_TIME");
		treeTotalNetTimeElm.setText(String.valueOf(treeTotalNetTime));
		rowElm.addContent(treeTotalNetTimeElm);

		// -1.0 marks a missing average and is written as "N/A"; any other value is written as its
		// decimal text.
		String strActivityNetTimeAvg = activityNetTimeAvg == -1.0 ? "N/A"
				: String.valueOf(activityNetTimeAvg);

		Element activityNetTimeAvgElm = new Element(
				"ACTIVITY_NET_TIME_AVG");
		activityNetTimeAvgElm.setText(strActivityNetTimeAvg);
		rowElm.addContent(activityNetTimeAvgElm);

		// The bar chart gets at least 1, so 0.3 is shown as 1.0 while 42.5 stays 42.5.
		float activityPercentForBarChart = (activityPercent < 1) ? 1
				: activityPercent;
		Element activityBarChartPercentElm = new Element(
				"ACTIVITY_PERCENT_BARCHART");
		activityBarChartPercentElm.setText(String
				.valueOf(activityPercentForBarChart));
		rowElm.addContent(activityBarChartPercentElm);

		Element parentNodeApptIdElm = new Element("PARENT_NODE_APPTIER_ID");
		parentNodeApptIdElm.setText(parentApptierId);
		rowElm.addContent(parentNodeApptIdElm);

		Element parentTreeNodeLaunchCodeElm = new Element(
				"PARENT_TREE_NODE_LAUNCH_CODE");
		parentTreeNodeLaunchCodeElm.setText(parentTreeNodeLaunchCode);
		rowElm.addContent(parentTreeNodeLaunchCodeElm);

		Element parentNodeApptActivity = new Element(
				"PARENT_NODE_ACTIVITY");
		parentNodeApptActivity.setText(parentApptierActivity);
		rowElm.addContent(parentNodeApptActivity);

		if (this.isCurrentlyActive) {

			// The running marker is added by removing the superclass TREE_TITLE and appending a
			// new one whose CDATA holds the old text plus red "Running" markup. The title
			// therefore moves to the end of the row, and the row must already contain TREE_TITLE.
			Element treeTitleElm = rowElm.getChild("TREE_TITLE");
			String treeTitle = treeTitleElm.getText();
			rowElm.removeContent(treeTitleElm);
			treeTitle = treeTitle + "<font COLOR=\"red\"> Running";
			CDATA cdata = new CDATA(treeTitle);
			treeTitleElm = new Element("TREE_TITLE");
			treeTitleElm.addContent(cdata);
			rowElm.addContent(treeTitleElm);
			// Only the apptier, exit-point and WC apptier ids have active variants; any other id
			// is left unchanged. The field itself is overwritten.
			switch (this.fishEyeResouceId) {
			case PsiConstants.FISHEYE_APPTIER_RES_ID:
				this.fishEyeResouceId = PsiConstants.FISHEYE_ACTIVE_APPTIER_RES_ID;
				break;
			case PsiConstants.FISHEYE_EXIT_POINT_RES_ID:
				this.fishEyeResouceId = PsiConstants.FISHEYE_ACTIVE_EXIT_POINT_RES_ID;
				break;
			case PsiConstants.FISHEYE_WC_APPTIER_RES_ID:
				this.fishEyeResouceId = PsiConstants.FISHEYE_ACTIVE_WC_APPTIER_RES_ID;
			}

		} // if

		// Written after the switch, so a running node reports its active resource id.
		Element treeNodeTooltip = new Element("TREE_NODE_POPPED_TOOLTIP");
		treeNodeTooltip.setText(String.valueOf(fishEyeResouceId));
		rowElm.addContent(treeNodeTooltip);

		// The WC percent, network percent and their tooltips are written only for WC nodes,
		// together with a fixed NT network tech code.
		if (sub_tech.equals("WC")) {
			Element wcPercentElement = new Element(
					"WC_FISHEYE_PERCENT_TIME");
			wcPercentElement.setText(String.valueOf(this.wcPercent));
			rowElm.addContent(wcPercentElement);

			Element networkPrecentElement = new Element(
					"NETWORK_FISHEYE_PERCENT_TIME");
			networkPrecentElement.setText(String
					.valueOf(this.networkTimePercent));
			rowElm.addContent(networkPrecentElement);

			Element wcPercentElementTooltip = new Element(
					"WC_FISHEYE_PERCENT_TIME_TOOLTIP");
			wcPercentElementTooltip.setText(this.wcPercentTooltip);
			rowElm.addContent(wcPercentElementTooltip);

			Element networkPrecentElementTooltip = new Element(
					"NETWORK_FISHEYE_PERCENT_TIME_TOOLTIP");
			networkPrecentElementTooltip.setText(this.networkTimePercentTooltip);
			rowElm.addContent(networkPrecentElementTooltip);
			
			Element networkTech = new Element(
					"NETWORK_TECH_CODE");
			networkTech.setText("NT");
			rowElm.addContent(networkTech);

		}

		// Called last, so ADDITIONAL_FIELD and its tooltip close the row.
		setAdditionalField(rowElm);

		return rowElm;

	}

	/**
	 * Builds the row without the superclass so that a node with no monitoring data fills the same
	 * columns. The title is the activity text as CDATA, metrics are empty or "N/A", and only
	 * level, tech, sub tech, apptier and activity carry node values.
	 */
	public Element toRowForUnmonitoredApptier() {
		String emptyStr = "";
		String NAStr = "N/A";
		Element rowElm = new Element("row");
		String treeTitle = activity;
		CDATA cdata = new CDATA(treeTitle);
		Element treeTitleElm = new Element("TREE_TITLE");
		treeTitleElm.addContent(cdata);
		rowElm.addContent(treeTitleElm);

		Element activityNetTimeElm = new Element("ACTIVITY_NET_TIME");
		activityNetTimeElm.setText(emptyStr);
		rowElm.addContent(activityNetTimeElm);

		Element activityNetTimeAvgElm = new Element(
				"ACTIVITY_NET_TIME_AVG");
		activityNetTimeElm.setText(emptyStr);
		rowElm.addContent(activityNetTimeAvgElm);

		Element activityPercentElm = new Element("ACTIVITY_PERCENT");
		activityPercentElm.setText(emptyStr);
		rowElm.addContent(activityPercentElm);

		Element activityNetTimeTitleElm = new Element(
				"ACTIVITY_NET_TIME_TITLE");
		activityNetTimeTitleElm.setText(NAStr);
		rowElm.addContent(activityNetTimeTitleElm);

		Element subtreeNetTimeElm = new Element("SUBTREE_NET_TIME");
		subtreeNetTimeElm.setText(emptyStr);
		rowElm.addContent(subtreeNetTimeElm);

		Element subtreePercentElm = new Element("SUBTREE_PERCENT");
		subtreePercentElm.setText(emptyStr);
		rowElm.addContent(subtreePercentElm);

		Element subtreeNetTimeTitleElm = new Element(
				"SUBTREE_NET_TIME_TITLE");
		subtreeNetTimeTitleElm.setText(NAStr);
		rowElm.addContent(subtreeNetTimeTitleElm);

		Element totalAppearancesElm = new Element("TOTAL_APPEARANCES");
		totalAppearancesElm.setText(emptyStr);
		rowElm.addContent(totalAppearancesElm);

		Element totalAppearancesTimeElm = new Element(
				"TOTAL_APPEARANCES_TIME");
		totalAppearancesTimeElm.setText(emptyStr);
		rowElm.addContent(totalAppearancesTimeElm);

		Element rankElm = new Element("RANK");
		rankElm.setText(emptyStr);
		rowElm.addContent(rankElm);

		Element levelElm = new Element("LEVEL");
		levelElm.setText(String.valueOf(level));
		rowElm.addContent(levelElm);

		Element techElm = new Element("TECH_CODE");
		techElm.setText(String.valueOf(tech));
		rowElm.addContent(techElm);

		Element subTechElm = new Element("SUB_TECH_CODE");
		subTechElm.setText(String.valueOf(sub_tech));
		rowElm.addContent(subTechElm);

		Element apptierIdElm = new Element("TREE_NODE_ACTIVITY_APPTIER_ID");
		apptierIdElm.setText(String.valueOf(emptyStr));
		rowElm.addContent(apptierIdElm);

		Element apptierElm = new Element("TREE_NODE_ACTIVITY_APPTIER");
		apptierElm.setText(String.valueOf(apptier));
		rowElm.addContent(apptierElm);

		Element activityElm = new Element("TREE_NODE_ACTIVITY");
		activityElm.setText(String.valueOf(activity));
		rowElm.addContent(activityElm);

		Element activityIdElm = new Element("ACTIVITY_DIM_ID");
		activityIdElm.setText(String.valueOf(emptyStr));
		rowElm.addContent(activityIdElm);

		Element activityInstanceMaxIdElm = new Element(
				"TREE_NODE_ACT_INSTANCE_MAX_ID");
		activityInstanceMaxIdElm.setText(String.valueOf(emptyStr));
		rowElm.addContent(activityInstanceMaxIdElm);

		Element activityInstanceCountElm = new Element(
				"TREE_NODE_ACT_INSTANCE_COUNT");
		activityInstanceCountElm.setText(String.valueOf(emptyStr));
		rowElm.addContent(activityInstanceCountElm);

		// Only tech "WW", which the formatter sets on its synthetic node, gets the AT_WS_WEB
		// activity type; tech must be non-null.
		Element activityTypeElm = new Element("TREE_NODE_APP_TYPE_4ACT_TYPE");
		if (tech.equals("WW"))
			activityTypeElm.setText("AT_WS_WEB");
		else
			activityTypeElm.setText(emptyStr);
		rowElm.addContent(activityTypeElm);

		Element activityCodeInfoElm = new Element(
				"TECH_APP_TYPE_CODE_4ADD_INFO");
		activityCodeInfoElm.setText(emptyStr);
		rowElm.addContent(activityCodeInfoElm);

		Element activityDimIdColpsElm = new Element("ACTIVITY_DIM_ID_COLPS");
		activityDimIdColpsElm.setText(emptyStr);
		rowElm.addContent(activityDimIdColpsElm);

		// Unlike toRow, DB gets no TECH_SQ mapping here.
		Element iconElm = new Element("ICON");
		iconElm.setText(("TECH_" + sub_tech));
		rowElm.addContent(iconElm);

		Element activityExecutionsTitleElm = new Element(
				"ACTIVITY_EXECUTIONS_TITLE");
		activityExecutionsTitleElm.setText(emptyStr);
		rowElm.addContent(activityExecutionsTitleElm);

		Element activityPoppedTooltip = new Element(
				"TREE_NODE_POPPED_TOOLTIP");
		// The unmonitored-tier resource id is always used here, whatever fishEyeResouceId holds.
		activityPoppedTooltip
				.setText(String.valueOf(PsiConstants.FISHEYE_UNMONITORED_TIER_RES_ID));
		rowElm.addContent(activityPoppedTooltip);

		Element activityBarChartPercentElm = new Element(
				"ACTIVITY_PERCENT_BARCHART");
		activityBarChartPercentElm.setText(emptyStr);
		rowElm.addContent(activityBarChartPercentElm);

		Element parentNodeApptIdElm = new Element("PARENT_NODE_APPTIER_ID");
		parentNodeApptIdElm.setText(emptyStr);
		rowElm.addContent(parentNodeApptIdElm);

		Element parentTreeNodeLaunchCodeElm = new Element(
				"PARENT_TREE_NODE_LAUNCH_CODE");
		parentTreeNodeLaunchCodeElm.setText(emptyStr);
		rowElm.addContent(parentTreeNodeLaunchCodeElm);

		Element parentNodeApptActivity = new Element(
				"PARENT_NODE_ACTIVITY");
		parentNodeApptActivity.setText(emptyStr);
		rowElm.addContent(parentNodeApptActivity);

		setAdditionalField(rowElm);

		return rowElm;

	}

	/**
	 * Writes the inherited additionalField, so the computed text stays on the node after the row
	 * is built.
	 */
	private void setAdditionalField(Element rowElm) {
		String additionalFieldTooltip = additionalField;
		String sqlText = activity;

		// set SQL text into additional column
		if (sub_tech.equals("DB")) {

			// If the lookup throws InsightException, the activity text is used instead.
			try {
				sqlText = SqlUtil.getSqlText(tech, activityDimId, "string");
			} catch (InsightException e) {
				sqlText = activity;
			}

			// Long SQL is cut to its first 500 characters before formatting, e.g. an 800-character
			// statement keeps 500.
			if (sqlText.length() > 500) {
				sqlText = sqlText.substring(0, 500);
			}
			additionalField = SqlUtil.formatSqlTooltip(sqlText);
			additionalFieldTooltip = SqlUtil.formatSqlTooltip(sqlText);
		} else {
			additionalField = activity;
			additionalFieldTooltip = activity;
		}

		Element additionalFieldElm = new Element("ADDITIONAL_FIELD");
		additionalFieldElm.setText(additionalField);
		rowElm.addContent(additionalFieldElm);

		// Resetting the tooltip to additionalField makes both elements carry the same text.
		additionalFieldTooltip = additionalField;
		Element tooltipElm = new Element("ADDITIONAL_FIELD_TOOLTIP");
		tooltipElm.setText(additionalFieldTooltip);
		rowElm.addContent(tooltipElm);
	}

	/**
	 * buildTree uses this value as its map key.
	 */
	public String getColoringFlag() {
		return this.coloringFlag;
	}

	public String getCallingURL() {
		return this.calling_url;
	}

	public int getURLCount() {
		return this.url_count;
	}

}
