package com.sydalia.insight.jfrd.response.tree;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.shared.tree.ActionVisitor;
import com.sydalia.insight.shared.tree.TreeNode;

import java.util.List;

/**
 A node with a currently active child is marked inactive, so that in a chain
 of nodes only the last node (bottom of this chain) stays active.
 */
public class CalcCurrentActiveNode implements ActionVisitor {

	/**
	 * Runs before the children are visited, so it sees their flags before any deeper clearing.
	 */
	public void visitBeforeChildren(TreeNode node) throws InsightException {
		if(node instanceof STCTreeNode) {
			STCTreeNode parent = (STCTreeNode) node;
			List<STCTreeNode> nodes = node.getChildren();
			for (STCTreeNode child : nodes) {
				// One active child is enough to clear the parent; non-STC nodes are never changed.
				if(child.isCurrentlyActive) {
					parent.isCurrentlyActive = false;
					break;
				}
			}
		}
	}	
	
	public void visitAfterChildren(TreeNode node) throws InsightException {
	}
	
	public void visitChild(TreeNode parentNode, TreeNode childNode) {
	}
	
	public void visitLeaf(TreeNode node) throws InsightException {
	}


}
