/*
 * Single callback for TreeNode.traverse(SimpleActionVisitor), called on each node after all of its
 * descendants.
 */
package com.sydalia.insight.shared.tree;

import com.sydalia.insight.commonutils.InsightException;

public interface SimpleActionVisitor
{
	public void visitNode(TreeNode node) throws InsightException;
}
