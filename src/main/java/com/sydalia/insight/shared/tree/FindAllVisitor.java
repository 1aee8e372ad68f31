/*
 * Collects every node the query accepts into a list that the caller owns. TreeNode.findAll uses it
 * during its post-order walk, so matches are added in that order.
 */
package com.sydalia.insight.shared.tree;

import com.sydalia.insight.commonutils.InsightException;

import java.util.List;

public class FindAllVisitor implements SimpleActionVisitor
{
	private List found;
	private QueryVisitor queryVisitor;

	public FindAllVisitor(List found, QueryVisitor queryVisitor)
	{
		this.found = found;
		this.queryVisitor = queryVisitor;
	}

	public void visitNode(TreeNode node) throws InsightException
	{
		if (this.queryVisitor.visitNode(node))
		{
			this.found.add(node);
		}
	}
	
}
