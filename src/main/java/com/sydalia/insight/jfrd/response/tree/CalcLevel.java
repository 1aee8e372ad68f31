/*
 * Sets each node's level to its depth below the node where the walk starts, counting from
 * startLevel.
 */
package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.shared.tree.ActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

public class CalcLevel implements ActionVisitor {

	int currLevel;

	public CalcLevel(int startLevel) {
		this.currLevel = startLevel;
	}

	// ---------------------------------
	// Action methods.
	// ---------------------------------

	public void visitLeaf(TreeNode node) {
		((BasicSmartlinkTreeNode) node).level = currLevel;
	}

	public void visitBeforeChildren(TreeNode node) {
		((BasicSmartlinkTreeNode) node).level = currLevel;
		// Children are visited after this increment, and visitAfterChildren undoes it. With
		// startLevel 0, the root gets 0, its children 1 and grandchildren 2.
		currLevel++;
	}

	public void visitAfterChildren(TreeNode node) {

		currLevel--;
	}

	public void visitChild(TreeNode parentNode, TreeNode childNode) {
	}
}
