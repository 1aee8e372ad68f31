/*
 * Copies each node's parent apptier id and activity onto the node, so the values sit on the child
 * itself. For an STCTreeNode, it also copies the parent's TREE_NODE_LAUNCH_CODE value from the
 * parent's pass-through map. Nodes with no parent keep their values.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class CalcParentAppTierId implements SimpleActionVisitor {

	public void visitNode(TreeNode node) throws InsightException {
		
		try {
			if (node instanceof STCTreeNode) {
				STCTreeNode smartLinkNode = (STCTreeNode) node;
				BasicSmartlinkTreeNode smartLinkParentNode = (BasicSmartlinkTreeNode) smartLinkNode.getParent();

				if (smartLinkParentNode != null) {
					smartLinkNode.parentApptierId = smartLinkParentNode.apptierId;
					smartLinkNode.parentApptierActivity = smartLinkParentNode.activity;
					// The map holds the element's text only once getPassThroughElements has seen
					// it. Before that it holds the name itself, and null if the name was never
					// registered.
					smartLinkNode.parentTreeNodeLaunchCode = (String)smartLinkParentNode.passThroughElementNamesMap.get("TREE_NODE_LAUNCH_CODE");
				}
			}
			else {
				BasicSmartlinkTreeNode smartLinkNode = (BasicSmartlinkTreeNode) node;
				BasicSmartlinkTreeNode smartLinkParentNode = (BasicSmartlinkTreeNode) smartLinkNode.getParent();

				if (smartLinkParentNode != null) {
					smartLinkNode.parentApptierId = smartLinkParentNode.apptierId;
					smartLinkNode.parentApptierActivity = smartLinkParentNode.activity;
				}			
			}
		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010132"), e);
		}
	}
}
