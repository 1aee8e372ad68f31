/*
 * Visitor that adds every visited node's activityTime into a running total, read back by
 * getTotalTreeNetTime. Reusing an instance keeps adding to the same total.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.shared.tree.SimpleActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class CalcTotalNetTime implements SimpleActionVisitor {
	double totalTreeNetTime = 0.0;

	public void visitNode(TreeNode node) {
		totalTreeNetTime += ((BasicSmartlinkTreeNode)node).activityTime;
	}

	public double getTotalTreeNetTime() {
		return totalTreeNetTime;
	}

}
