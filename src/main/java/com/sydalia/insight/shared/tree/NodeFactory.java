/*
 * Lets TreeBuilder turn each XML row element into whatever node subclass the caller chooses.
 */
package com.sydalia.insight.shared.tree;

public interface NodeFactory 
{
	public TreeNode newTreeNode(Object statsRowObject);
}
