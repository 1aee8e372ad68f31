package com.sydalia.insight.shared.tree;

import com.sydalia.insight.commonutils.InsightException;

/**
 * Search predicate used by TreeNode.query, findFirst and findAll.
 */
public interface QueryVisitor
{
	/**
	 * Checks if this node meets the search criteria 
	 * @param node
	 * @return true or false
	 * @throws InsightException
	 */
	public boolean visitNode(TreeNode node) throws InsightException;
}
