/*
 * Holds one activity of a timing tree and turns it into a JDOM "row" element for the response.
 * Nodes are built from a query row, or bare for a virtual root. Tree visitors in this package then
 * fill in level, appearance totals, rank, averages and parent data through the package-visible
 * fields. toRow reads these fields together with the node's parent and leaf state to build the
 * title, time, percent, rank and level cells, then appends any pass-through elements. compareTo
 * orders nodes by falling subtreePercent.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Element;

public class BasicSmartlinkTreeNode extends TreeNode implements Comparable {

	// ----------------
	// Members
	// ----------------
	String tech;
	String sub_tech;
	String apptierId;
	String apptier;

	String activityDimId;
	String activity;
	String activityType;
	double activityTime;
	float activityPercent;
	double subtreeTime;
	float subtreePercent;
	double totalAppearancesTime;
	/**
	 * Starts at 1 because the node counts itself, and CalcAppearances adds one for each other node
	 * with the same apptier, activity and sub tech.
	 */
	int totalAppearances = 1;

	/**
	 * -1 means unranked; CalcTopAppearances ranking sets 1 to 3.
	 */
	int rank = -1;
	String additionalField = "";

	int level;
	String calling_url = "";
	int url_count = 0;
	String selectThisNode = "";

	double treeTotalNetTime = 0.0;
	List passThroughElements;
	Map passThroughElementNamesMap = new HashMap(); // keep this as member in
													// order to know which
													// fields are pass through

	double activityNetTimeAvg = 0.0;

	String parentApptierId;
	String parentApptierActivity;

	// ----------------
	// Ctor
	// ----------------
	public BasicSmartlinkTreeNode() {

	}

	/**
	 * Throws if ACTIVITY_NET_TIME is not a number. The appearance time starts from the node's own
	 * time, matching totalAppearances = 1.
	 */
	public BasicSmartlinkTreeNode(Element rowElm) {

		tech = rowElm.getChildText("TECH_CODE");
		activityDimId = rowElm.getChildText("ACTIVITY_DIM_ID");
		activityTime = Double.parseDouble(rowElm.getChildText("ACTIVITY_NET_TIME"));
		totalAppearancesTime = activityTime;
		additionalField = rowElm.getChildText("ADDITIONAL_FIELD");

	}

	// ----------------
	// Methods
	// ----------------

	protected void initPassThroughElementNames(String[] passThroughElementNames) {
		for (int i = 0; i < passThroughElementNames.length; i++) {
			// Each name starts out mapped to itself. getPassThroughElements later replaces the
			// value with the element's text, and CalcParentAppTierId reads it back.
			passThroughElementNamesMap.put(passThroughElementNames[i], passThroughElementNames[i]);
		}
	}

	/**
	 * Separates elements that are meant simply to be passed along untouched,
	 * from elements which have special meaning.
	 * 
	 * @return A list of pass-through elements
	 */
	public List getPassThroughElements(Element rowElm) {

		List passThroughElements = new ArrayList();
		// Separate the elements
		Iterator it = rowElm.getChildren().iterator();
		while (it.hasNext()) {
			Element colElm = (Element) it.next();
			if (isPassThroughElement(colElm)) {
				// Removing through the iterator detaches the element from the source row, so it
				// can be added to another row.
				it.remove();
				passThroughElements.add(colElm);
				// Add to the members' Map
				passThroughElementNamesMap.put(colElm.getName(), colElm.getValue());
			}
		}

		return passThroughElements;
	}

	/**
	 * Check if the given element is in the list of fields that should be passed
	 * untouched as part of the row to the response; true == caller of this
	 * method must implement code that ensures passing that element along.
	 */
	public boolean isPassThroughElement(Element colElm) {
		return passThroughElementNamesMap.containsKey(colElm.getName());
	}

	public Element toRow() {

		Element rowElm = new Element("row");

		String emptyStr = "";
		String NAStr = "N/A";
		String innerActivityStr = "";

		// Indicate a node whose parent has the same sub tech and apptier
		if ((getParent() != null) && sub_tech.equals(((BasicSmartlinkTreeNode) getParent()).sub_tech)
				&& apptierId.equals(((BasicSmartlinkTreeNode) getParent()).apptierId)) {
			innerActivityStr = "Inner activity: ";
		}

		// Format the percent
		int percentThreshold = Env.get("stc.top-activity-percent-threshold", 10);
		String strPercent = "";
		// display the percentage number in yellow background only when rank is not empty.
		if (((activityPercent > percentThreshold) && (rank != -1))) {
			strPercent = new StringBuilder().append(" (<font style=\"background-color:yellow\">").append(
					String.valueOf(activityPercent)).append("%</font>").append(")").toString();
		} else {
			strPercent = new StringBuilder().append(" (").append(String.valueOf(activityPercent)).append("%)")
					.toString();
		}

		// Select the top ranked node
		if (rank == 1) {
			selectThisNode = "1";
		} else {
			selectThisNode = "";
		}

		int maxActivityTextLength = Env.get("smartlink-activity-max-text-length", EnvDefaults.ACTIVITY_TEXT_MAX_LENGTH);
		String activityStr = activity; // no need to encode it since it's already CDATA
		// The cut keeps the text at the limit: with a limit of 20, a 30-character activity becomes
		// 17 characters plus "...".
		if (activityStr.length() > maxActivityTextLength) {
			activityStr = activityStr.substring(0, maxActivityTextLength - 3) + "...";
		}

		String treeTitle = innerActivityStr + activityStr + strPercent;
		CDATA cdata = new CDATA(treeTitle);
		Element treeTitleElm = new Element("TREE_TITLE");
		treeTitleElm.addContent(cdata);
		
		rowElm.addContent(treeTitleElm);

		Element activityNetTimeElm = new Element("ACTIVITY_NET_TIME");
		activityNetTimeElm.setText(String.valueOf(activityTime));
		rowElm.addContent(activityNetTimeElm);

		Element activityPercentElm = new Element("ACTIVITY_PERCENT");
		activityPercentElm.setText(String.valueOf(activityPercent));
		rowElm.addContent(activityPercentElm);

		Element activityNetTimeTitleElm = new Element("ACTIVITY_NET_TIME_TITLE");
		activityNetTimeTitleElm.setText(TimeUtils.formatDuration(activityTime) + " (" + String.valueOf(activityPercent)
				+ "%)");
		rowElm.addContent(activityNetTimeTitleElm);

		Element selectedNodeIndicator = new Element("SELECTED_ITEM_INDICATOR");
		selectedNodeIndicator.setText(String.valueOf(selectThisNode));
		rowElm.addContent(selectedNodeIndicator);

		Element subtreeNetTimeElm = new Element("SUBTREE_NET_TIME");
		Element subtreePercentElm = new Element("SUBTREE_PERCENT");
		Element subtreeNetTimeTitleElm = new Element("SUBTREE_NET_TIME_TITLE");

		// Leaves have no subtree of their own, so their subtree cells are blank and the title
		// reads N/A.
		if (!isLeaf()) {
			subtreeNetTimeElm.setText(String.valueOf(subtreeTime));
			subtreePercentElm.setText(String.valueOf(subtreePercent));
			subtreeNetTimeTitleElm.setText(TimeUtils.formatDuration(subtreeTime) + " (" + String.valueOf(subtreePercent)
					+ "%)");
		} else {
			subtreeNetTimeElm.setText(emptyStr);
			subtreePercentElm.setText(emptyStr);
			subtreeNetTimeTitleElm.setText(NAStr);
		}

		rowElm.addContent(subtreeNetTimeElm);

		rowElm.addContent(subtreePercentElm);

		rowElm.addContent(subtreeNetTimeTitleElm);

		Element totalAppearancesElm = new Element("TOTAL_APPEARANCES");
		Element totalAppearancesTimeElm = new Element("TOTAL_APPEARANCES_TIME");
		
		// Appearance cells are filled only when the activity occurs more than once in its tree.
		if (totalAppearances > 1) {
			totalAppearancesElm.setText(String.valueOf(totalAppearances));
			totalAppearancesTimeElm.setText(String.valueOf(totalAppearancesTime));
		} else {
			totalAppearancesElm.setText(emptyStr);
			totalAppearancesTimeElm.setText(emptyStr);
		}
		rowElm.addContent(totalAppearancesElm);
		rowElm.addContent(totalAppearancesTimeElm);

		Element rankElm = new Element("RANK");
		rankElm.setText(rank == -1 ? "" : String.valueOf(rank));
		rowElm.addContent(rankElm);

		Element levelElm = new Element("LEVEL");
		levelElm.setText(String.valueOf(level));
		rowElm.addContent(levelElm);

		// Pass-through elements go last, after the computed cells. This uses the member list, not
		// the list returned by getPassThroughElements.
		if (passThroughElements != null) {
			Iterator it = passThroughElements.iterator();
			while (it.hasNext()) {
				rowElm.addContent((Element) it.next());
			}
		}

		return rowElm;
	}

	protected String formatPercent(float percentField) {

		String stringPercent = "100";
		// Whole values drop the fraction: 25.0 gives "25".
		if (percentField == NumberUtils.round(percentField, 0)) {
			stringPercent = String.valueOf(Math.round(percentField));
		} else {
			stringPercent = StringUtils.stringToFixedLengthString(String.valueOf(percentField), 5, 1, '0');
		}

		return stringPercent;
	}

	// ---------------------------
	// Comparable interface
	// ---------------------------

	public int compareTo(Object o) throws ClassCastException {

		if (o == null)
			return 1;

		float difference = 0.0F;

		// Sorting is by falling subtreePercent. If this node has 30 and the other 50, the
		// difference is 20, the result is 1, and this node sorts after it.
		difference = ((BasicSmartlinkTreeNode) o).subtreePercent - subtreePercent;

		if (difference > 0.0F)
			return 1;
		if (difference < 0.0F)
			return -1;
		return 0;
	}
}
