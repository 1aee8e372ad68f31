/*
 * Callbacks for TreeNode.traverse(ActionVisitor). Leaves get visitLeaf. Other nodes get
 * visitBeforeChildren, then visitChild after each child's subtree, then visitAfterChildren.
 */
package com.sydalia.insight.shared.tree;

import com.sydalia.insight.commonutils.InsightException;

public interface ActionVisitor
{
	public void visitLeaf(TreeNode node) throws InsightException;
	public void visitBeforeChildren(TreeNode node) throws InsightException;
	public void visitAfterChildren(TreeNode node) throws InsightException;
	public void visitChild(TreeNode node, TreeNode child);
}
