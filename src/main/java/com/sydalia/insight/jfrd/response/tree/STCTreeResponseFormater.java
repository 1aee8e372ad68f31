/*
 * Turns the response's flat rows into one tree, runs a fixed sequence of calculation passes over
 * it, and writes the tree back as rows. format calls buildTree, which links each node to its
 * parent by coloring flag, then places the real root under a virtual root so that each traversal
 * also covers the root. After super.format it replaces the response rows: when the root has a
 * calling URL, a synthetic unmonitored web apptier is added on top; otherwise only the root's
 * subtree is written. treeNodesMap and treeRoot are filled by buildTree and never cleared.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.shared.tree.TreeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class STCTreeResponseFormater extends BasicTreeResponseFormater {

	// Keyed by coloring flag; a later node with the same flag replaces the earlier entry.
	private Map<String, STCTreeNode> treeNodesMap = new HashMap<String, STCTreeNode>();
	private List treeRoot = new ArrayList();
	final String MULTIPLE_URL = "Multiple URLs including: ";

	@Override
	public void format() throws InsightException {
		try {
			roots = buildTree();

			Iterator it = roots.iterator();

			// With no rows, nothing further runs and the response is left as it was.
			if (it.hasNext()) {
				STCTreeNode root = (STCTreeNode) it.next();

				// We have only one root, so we create an imaginary root node,
				// where we can set initial values and to which we will add the
				// only real root node as a child,
				BasicSmartlinkTreeNode virtualRoot = new BasicSmartlinkTreeNode();
				virtualRoot.setId("virtual");
				virtualRoot.subtreeTime = 0.0;
				virtualRoot.activityTime = 0.0;
				virtualRoot.totalAppearancesTime = 0.0;
				double totalTreeNetTime = 0.0;

				virtualRoot.addChild(root);
				
				/**
				 * Group together all the database additional invocations
				 * Calculation has be run prior to any calc classes. 
				 */
				if (Env.get("stc.group-db-additional-invocations", true)) {
					GroupAdditionalInvocations grpAdditionalInvocation = new GroupAdditionalInvocations();
					virtualRoot.traverse(grpAdditionalInvocation);
				}

				// Must run before CalcPercent, which takes the total net time as its base.
				CalcTotalNetTime calcTotalNetTime = new CalcTotalNetTime();
				virtualRoot.traverse(calcTotalNetTime);
				totalTreeNetTime = calcTotalNetTime.getTotalTreeNetTime();

				virtualRoot.traverse(new CalcPercent(totalTreeNetTime));

				CalcSapActivity calcSapActivity = new CalcSapActivity();
				virtualRoot.traverse(calcSapActivity);

                CalcTuxedoActivity calcTuxedoActivity = new CalcTuxedoActivity();
                virtualRoot.traverse(calcTuxedoActivity);

                CalcCurrentActiveNode calcCurrentActiveNode = new CalcCurrentActiveNode();
				virtualRoot.traverse(calcCurrentActiveNode);

				CalcNetworkPercent calcNetworkPercent = new CalcNetworkPercent();
				virtualRoot.traverse(calcNetworkPercent);

				// average completed time of the root, -1 when it has no executions
				double rootActivityCompletedAvg = -1.0;
				// For example, a completed time of 900 over 3 executions gives 300.0.
				if (root.activityExecutions != 0)
					rootActivityCompletedAvg = root.activityCompleteTime
							/ root.activityExecutions;

				CalcNetTimeAvg calcNetTimeAvg = new CalcNetTimeAvg(
						rootActivityCompletedAvg);
				virtualRoot.traverse(calcNetTimeAvg);

				CalcParentAppTierId calcParentAppTierId = new CalcParentAppTierId();
				virtualRoot.traverse(calcParentAppTierId);

				CalcWCPageURL calcWCPageURL = new CalcWCPageURL();
				virtualRoot.traverse(calcWCPageURL);

				// Runs after every calculation pass, so it sees the computed values.
				super.format();
				// A calling URL that is empty or a single space means no synthetic node is added.
				if (root.calling_url.length() > 0
						&& root.calling_url.compareTo(" ") != 0) {

					// create unmonitored apptier on top of smartlink tree
					// root node
					STCTreeNode callingURL_node = new STCTreeNode();
					callingURL_node.tech = "WW";
					callingURL_node.sub_tech = "WS";
					callingURL_node.apptier = "Unmonitored WEB AppTier";
					// With one URL, the node is titled by that URL; with any other count, the
					// prefix is added, e.g. "Multiple URLs including: " followed by the URL.
					if (root.url_count == 1)
						callingURL_node.activity = root.calling_url;
					else {
						callingURL_node.activity = MULTIPLE_URL + root.calling_url;
					}
					callingURL_node.addChild(root);
					callingURL_node.traverse(new CalcLevel(0));
					roots = new ArrayList();
					roots.add(callingURL_node);
					// The old rows are removed before the rebuilt ones are appended, so no row
					// appears twice.
					context.pwResponse.removeChildren("row");

					it = roots.iterator();
					if (it.hasNext()) {
						root = (STCTreeNode) it.next();

						// The synthetic node uses its own row builder, and its children go through
						// ConvertToRow.
						context.pwResponse.addContent(root.toRowForUnmonitoredApptier());

						List children = root.getChildren();

						Iterator childrenIt = children.iterator();

						while (childrenIt.hasNext()) {

							STCTreeNode node = (STCTreeNode) childrenIt.next();

							node.traverse(new ConvertToRow(
									context.pwResponse));

						}
					} // end if root
				} else {
					root.traverse(new CalcLevel(0));
					context.pwResponse.removeChildren("row");

					it = roots.iterator();

					while (it.hasNext()) {
						root = (STCTreeNode) it.next();

						root.traverse(new ConvertToRow(
								context.pwResponse));
					}
				} // end else
			} // end if root

		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010132"), e);
		}
	}

	/**
	 * 
	 * @return List of roots
	 */
	public List buildTree() {
		// Rows must list each parent before its children, and the first row is taken as the root.
		// For example, "1-2~3" has its last '~' after its last '-', so its parent key is "1-2". A
		// node whose parent key is not yet in the map is stored but never attached. A flag
		// containing neither '~' nor '-' gives index -1, and substring then throws.
		List rows = context.pwResponse.getChildren("row");
		List nodes = TreeBuilder.convertXmlToNodes(rows, new STCNodeFactory());

		Iterator it = nodes.iterator();
		STCTreeNode root = null;
		if (it.hasNext()) {

			// the first node in nodes is the root
			root = (STCTreeNode) it.next();
			treeNodesMap.put(root.getColoringFlag(), root);

			while (it.hasNext()) {
				STCTreeNode node = (STCTreeNode) it.next();
				String activityColoringFlag = node.getColoringFlag();
				int index;
				if (activityColoringFlag.lastIndexOf("~") > activityColoringFlag
						.lastIndexOf("-"))
					index = activityColoringFlag.lastIndexOf("~");
				else
					index = activityColoringFlag.lastIndexOf("-");
				String parentColoringFlag = activityColoringFlag.substring(0,
						index);
				if (treeNodesMap.containsKey(parentColoringFlag)) {
					STCTreeNode parentNode = treeNodesMap
							.get(parentColoringFlag);
					parentNode.addChild(node);
				}
				treeNodesMap.put(activityColoringFlag, node);
			}
			treeRoot.add(root);
		}

		return treeRoot;
	}

}
