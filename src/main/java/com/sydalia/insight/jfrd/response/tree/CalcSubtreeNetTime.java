/*
 * Visitor that gives each SmartlinkTreeNode a subtreeTime equal to its own activityTime plus the
 * subtreeTimes of its children. Leaves and inner nodes are first seeded with their activityTime.
 * After the children, their totals are added on and the sum is rounded to two places.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.shared.tree.ActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.Iterator;

public class CalcSubtreeNetTime implements ActionVisitor {
	/**
	 * For example, activityTime 1.0 with children at 2.5 and 0.25 gives 3.75; children must
	 * already hold their final subtreeTime when this runs.
	 */
	public void visitAfterChildren(TreeNode node) throws InsightException {
		Iterator childIt = node.getChildren().iterator();
		while (childIt.hasNext()) {
			((SmartlinkTreeNode)node).subtreeTime += ((SmartlinkTreeNode)childIt.next()).subtreeTime;
		}
		// round the accumulated subtree time
		((SmartlinkTreeNode)node).subtreeTime = NumberUtils.round(((SmartlinkTreeNode)node).subtreeTime, 2);
	}

	/**
	 * This resets the sum before adding; without it, running the visitor again would add onto
	 * stale totals.
	 */
	public void visitBeforeChildren(TreeNode node) throws InsightException {
		// set the subtree time to be my net time
		((SmartlinkTreeNode)node).subtreeTime = ((SmartlinkTreeNode)node).activityTime;
	}

	public void visitChild(TreeNode parentNode, TreeNode childNode) {
		// do nothing
	}

	/**
	 * With no children, the subtree time is just the node's own activity time, left unrounded.
	 */
	public void visitLeaf(TreeNode node) throws InsightException {
		// my subtree time is my time
		((SmartlinkTreeNode)node).subtreeTime = ((SmartlinkTreeNode)node).activityTime;
	}

	

}
