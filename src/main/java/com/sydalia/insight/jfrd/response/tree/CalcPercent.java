/*
 * Visitor that stores the tree-wide net time on each BasicSmartlinkTreeNode, then fills its
 * subtreePercent and activityPercent from NumberUtils.percentRatio against that total, rounded to
 * two places. The total comes from the constructor, and subtreeTime and activityTime must already
 * be set on each node.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class CalcPercent implements SimpleActionVisitor {
	/**
	 * One total shared by every visited node, fixed at construction.
	 */
	double treeNetTime;

	public CalcPercent(double treeNetTime) {
		this.treeNetTime = treeNetTime;
	}

	/**
	 * Every node must be a BasicSmartlinkTreeNode, or the casts throw ClassCastException; the
	 * ratio is narrowed to float before rounding.
	 */
	public void visitNode(TreeNode node) {
		// store total net time for the tree to calc time%
		((BasicSmartlinkTreeNode)node).treeTotalNetTime = treeNetTime;
		
		// subtree percent
		((BasicSmartlinkTreeNode)node).subtreePercent = 
			NumberUtils.round((float)NumberUtils.percentRatio(treeNetTime, ((BasicSmartlinkTreeNode)node).subtreeTime), 2);
		// activity percent
		((BasicSmartlinkTreeNode)node).activityPercent = 
			NumberUtils.round((float)NumberUtils.percentRatio(treeNetTime, ((BasicSmartlinkTreeNode)node).activityTime), 2);

	}
}
